/*
 * Main screen: puts FragmentEvent into main_container and listens for two kinds of camera news.
 * Broadcasts on the camera-info action add or update an entry in the shared SystemValue.arrayList,
 * then ask the registered camera list to refresh. The native library's Wi-Fi setup results are
 * passed to whatever listener is set through setConfigWifiInterface. The receiver is registered in
 * onCreate and unregistered in onDestroy.
 */
package com.elneren.shixipc.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;

import com.elneren.shixipc.BaseActivity;
import com.elneren.shixipc.R;
import com.elneren.shixipc.bean.CameraParamsBean;
import com.elneren.shixipc.system.StyleCommon;
import com.elneren.shixipc.system.SystemValue;

import object.p2pipcam.nativecaller.NativeCaller;

/**
 * The launcher: the main screen that hosts the tabs.
 */
public class NUIMainActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nui_main);
        SetTab(this, StyleCommon.Color_All_Top_StatuBar_Bg);
        registerCameraInfo();
        // Adds the fragment only on a fresh start; after recreation the FragmentManager restores
        // the existing fragment, and adding again would stack a second one.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction().add(R.id.main_container, new FragmentEvent()).commit();
        }
    }

    /** Told the camera's answer to a Wi-Fi setup (StartConfigWifi). */
    public interface ConfigWifiInterface {
        void callBackConfigWifiResult(int result, String did, String ssid, String pwd);
    }

    /**
     * Static, so the listener is not tied to this screen's lifetime; the native callback checks it
     * for null on every result, so passing null simply drops later results.
     */
    private static ConfigWifiInterface configWifiInterface;

    public static void setConfigWifiInterface(ConfigWifiInterface callback) {
        configWifiInterface = callback;
    }

    /** A camera added or changed (WifiConfigActivity.done): kept in SystemValue.arrayList. */
    private final BroadcastReceiver cameraInfoReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String did = intent.getStringExtra("cameraid");
            String oldId = intent.getStringExtra("camera_old_id");
            CameraParamsBean bean = null;
            // Looks for the old id when the broadcast has one (a camera whose id changed),
            // otherwise for the id itself, ignoring case. There is no break, so with duplicates
            // the last match is updated.
            for (CameraParamsBean b : SystemValue.arrayList) {
                if (b.getDev_Did().equalsIgnoreCase(oldId != null ? oldId : did)) {
                    bean = b;
                }
            }
            // No match means a new camera: an empty bean is appended, then filled below just like
            // an existing one.
            if (bean == null) {
                bean = new CameraParamsBean();
                SystemValue.arrayList.add(bean);
            }
            // For an id change the matched bean takes the new id, e.g. old "ABC" becomes "XYZ" in
            // place instead of a second entry being added.
            bean.setDev_Did(did);
            bean.setDev_User(intent.getStringExtra("camera_user"));
            bean.setDev_Pwd(intent.getStringExtra("camera_pwd"));
            // The refresh listener is optional; when no list has registered, the change is only
            // stored.
            if (FragmentCameraList.getRefreshInterface() != null) {
                FragmentCameraList.getRefreshInterface().CallBackDelRefresh();
            }
        }
    };

    private void registerCameraInfo() {
        IntentFilter filter = new IntentFilter("object.newui.client.camerainforeceiver");
        // From API 33 the flagged call is used with RECEIVER_NOT_EXPORTED, so broadcasts from
        // other apps are not delivered; older releases only have the two-argument call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(cameraInfoReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(cameraInfoReceiver, filter);
        }
        // The library reports the camera's answer to StartConfigWifi here.
        NativeCaller.setConfigWifiCallback((result, did, ssid, pwd) -> {
            if (configWifiInterface != null) {
                configWifiInterface.callBackConfigWifiResult(result, did, ssid, pwd);
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration made in onCreate.
        unregisterReceiver(cameraInfoReceiver);
        super.onDestroy();
    }
}
