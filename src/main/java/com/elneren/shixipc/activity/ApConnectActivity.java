/*
 * Shows the shared plain add layout and titles it from the global flag
 * ContentCommon.AP_ADD_OR_CON, read once when the screen is created.
 */
package com.elneren.shixipc.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.elneren.shixipc.BaseActivity;
import com.elneren.shixipc.R;
import com.elneren.shixipc.system.ContentCommon;

/**
 * The camera's hotspot screen: ContentCommon.AP_ADD_OR_CON 1 adds a camera, 0 connects to one.
 */
public class ApConnectActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only the value 1 gets the add title; any other value, such as 0 or 2, gets the connect
        // title, and later changes to the flag do not retitle an open screen.
        setContentView(R.layout.activity_add_plain);
        ((TextView) findViewById(R.id.tv_title)).setText(ContentCommon.AP_ADD_OR_CON == 1
                ? R.string.ap_connect_add : R.string.ap_connect_con);
        findViewById(R.id.back).setOnClickListener(v -> finish());
    }
}
