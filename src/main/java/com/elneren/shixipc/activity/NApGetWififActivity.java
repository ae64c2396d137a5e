package com.elneren.shixipc.activity;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.elneren.shixipc.BaseActivity;
import com.elneren.shixipc.R;
import com.elneren.shixipc.system.StyleCommon;

/**
 * Asks the Wi-Fi name and password the camera is to join, then opens WifiConfigActivity. Opened
 * with bleName (the camera id), bleAddr and searchType 0 from the BLE list, or with nothing from
 * the add menu: then the camera id (its hotspot's name) is asked too and the hotspot is used.
 */
public class NApGetWififActivity extends BaseActivity {

    private EditText et_did, et_wifi_name, et_wifi_pwd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nap_get_wifi);
        SetTab(this, StyleCommon.Color_All_Top_StatuBar_Bg);
        final String bleName = getIntent().getStringExtra("bleName");
        final String bleAddr = getIntent().getStringExtra("bleAddr");
        final int searchType = getIntent().getIntExtra("searchType", 1);
        et_did = findViewById(R.id.et_did);
        et_wifi_name = findViewById(R.id.et_wifi_name);
        et_wifi_pwd = findViewById(R.id.et_wifi_pwd);
        if (bleName != null) {
            et_did.setText(bleName);
            et_did.setVisibility(View.GONE);
        }
        et_wifi_name.setText(getWifiSSID());
        findViewById(R.id.back).setOnClickListener(v -> finish());
        findViewById(R.id.tvNext).setOnClickListener(v -> {
            String strDID = et_did.getText().toString().trim();
            if (strDID.length() == 0) {
                showToast(R.string.input_camera_id);
                return;
            }
            Intent intent = new Intent(this, WifiConfigActivity.class);
            intent.putExtra("searchType", searchType);
            intent.putExtra("strDID", strDID);
            intent.putExtra("bleName", bleName);
            intent.putExtra("bleAddr", bleAddr);
            intent.putExtra("wifiName", et_wifi_name.getText().toString());
            intent.putExtra("wifiPass", et_wifi_pwd.getText().toString());
            startActivity(intent);
            finish();
        });
    }

    /** The phone's current Wi-Fi name, or "" when it can't be read. */
    private String getWifiSSID() {
        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        String ssid = wifiManager.getConnectionInfo() == null ? null : wifiManager.getConnectionInfo().getSSID();
        if (ssid == null || ssid.equals(WifiManager.UNKNOWN_SSID)) {
            return "";
        }
        if (ssid.length() > 1 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            ssid = ssid.substring(1, ssid.length() - 1);
        }
        return ssid;
    }
}
