package com.elneren.shixipc;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.Toast;

import com.elneren.shixipc.utils.CommonUtil;
import com.elneren.shixipc.utils.PayHttpUtils;

import org.json.JSONObject;

import object.p2pipcam.nativecaller.NativeCaller;

/**
 * 所有界面的基类: 状态栏颜色, Toast, 权限说明对话框.
 */
public class BaseActivity extends Activity {

    public void SetTab(Activity activity, int color) {
        activity.getWindow().setStatusBarColor(color);
    }

    public void showToast(int resId) {
        Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
    }

    public void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Explains why the permissions are needed, then asks for them.
     */
    public void showDialogPermission(final Activity activity, String message, final String[] permissions) {
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> activity.requestPermissions(permissions, 1))
                .show();
    }

    /**
     * Registers this phone (uuid) for the pushes of device did with the push server at ipPort,
     * off the UI thread.
     */
    public void RegistCyPush(final String ipPort, final String did, final String checkStr, final String name, final String uuid) {
        new Thread(() -> {
            try {
                JSONObject json = new JSONObject();
                json.put("app_id", did);
                json.put("check_str", checkStr);
                json.put("name", name);
                json.put("uuid", uuid);
                String answer = new PayHttpUtils().postA("http://" + ipPort + "/push/register", json.toString(), "YOUR_PUSH_SECRET");
                CommonUtil.Log(1, "RegistCyPush: " + answer);
            } catch (Exception e) {
                CommonUtil.Log(3, "RegistCyPush failed: " + e);
            }
        }).start();
    }

    /** Opens the P2P session to the camera did. */
    public void StartPPPP(String did, String user, String pwd, String server) {
        NativeCaller.StartPPPP(did, user, pwd, server);
    }
}
