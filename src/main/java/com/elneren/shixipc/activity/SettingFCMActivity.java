/*
 * A settings screen that shows the saved push token and, on request, posts a test push message to
 * the device server and shows its reply. onCreate reads the token from shared storage and displays
 * it, and onClick either closes the screen or calls sendMessage. sendMessage builds the target
 * address and JSON body on the UI thread and stores them in fields. A background thread then posts
 * them and hands the reply back to the UI thread through runOnUiThread.
 */
package com.elneren.shixipc.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.elneren.shixipc.BaseActivity;
import com.elneren.shixipc.CrashApplication;
import com.elneren.shixipc.R;
import com.elneren.shixipc.utils.CommonAppUtil;
import com.elneren.shixipc.utils.CommonUtil;
import com.elneren.shixipc.utils.PayHttpUtils;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 推送设置
 */
public class SettingFCMActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Host and port joined as "ip:port"; sendMessage writes it before starting the worker thread,
     * which reads it to build the URL.
     */
    private String testIP;
    private JSONObject body;
    /**
     * Written on the worker thread and read by the UI runnable that it posts afterwards.
     */
    private String resultText;
    private TextView tvText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_fcmactivity);
        findViewById(R.id.alerm_cancel).setOnClickListener(this);
        findViewById(R.id.tvSendMessage).setOnClickListener(this);
        tvText = findViewById(R.id.tvText);
        // Falls back to an empty string when no token was saved, so the label then reads just
        // "GoogleToken:".
        String googleToken = CommonUtil.GetCommonShareStringValue(CrashApplication.getContext(), "fcm_token_push", "");
        tvText.setText("GoogleToken:" + googleToken);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.alerm_cancel:
                finish();
                break;
            case R.id.tvSendMessage:
                sendMessage();
                break;
            default:
                break;
        }
    }

    private void sendMessage() {
        String t_IP = CommonAppUtil.getDeuIp();
        int t_Port = CommonAppUtil.getDeuPort();
        CommonUtil.LogAPP(2, "SHIX_RegistCyPushCloud t_IP1:" + t_IP + "  t_Port1:" + t_Port);
        testIP = t_IP + ":" + t_Port;
        body = new JSONObject();
        try {
            // app_id comes from the "strDID" intent extra; if the extra is missing, getStringExtra
            // returns null and put with null leaves the key out of the body.
            body.put("app_id", getIntent().getStringExtra("strDID"));
            body.put("app_key", "YOUR_APP_KEY");
            body.put("msg_type", 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Android forbids network I/O on the main thread, so the POST runs on a new thread.
        new Thread() {
            @Override
            public void run() {
                super.run();
                PayHttpUtils payHttpUtils = new PayHttpUtils();
                try {
                    String result = payHttpUtils.postA("http://" + testIP + "/push/send", body.toString(), "YOUR_PUSH_SECRET");
                    // Example: an empty reply has length 0 and is shown as "null", the same as a
                    // null result.
                    if (result != null && result.length() >= 1) {
                        resultText = result;
                    } else {
                        resultText = "null";
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            tvText.setText("TestResult" + '\n' + resultText);
                            // The button is hidden after any reply, so the test can be sent once
                            // per screen; after an IOException it stays visible and the user can
                            // retry.
                            findViewById(R.id.tvSendMessage).setVisibility(View.GONE);
                        }
                    });
                } catch (IOException e) {
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Posted to the main thread because a toast must be shown from there.
                            showToast("TestResult" + '\n' + e);
                        }
                    });
                }
            }
        }.start();
    }
}
