/*
 * Stand-in for the QR-scanner module's screen (com.google.zxing.activity.CaptureActivity). There
 * is no camera to scan with here: it is a plain screen that shows how it was opened (extra type).
 */
package com.google.zxing.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class CaptureActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView tv = new TextView(this);
        tv.setText("QR scan, type " + getIntent().getIntExtra("type", 0));
        setContentView(tv);
    }
}
