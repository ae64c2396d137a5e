/*
 * Shows the shared plain add layout titled as the add-camera guide; the back control only closes
 * the screen.
 */
package com.elneren.shixipc.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.elneren.shixipc.BaseActivity;
import com.elneren.shixipc.R;

/**
 * The in-app guide to adding a camera.
 */
public class WxShowActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The same layout as AddCameraActivity and ApConnectActivity; only the title text differs.
        setContentView(R.layout.activity_add_plain);
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.add_guide);
        findViewById(R.id.back).setOnClickListener(v -> finish());
    }
}
