/*
 * Builds one padded TextView in code, with no layout file, and fills it from the launching
 * Intent's extras: the camera name and id, the date, then OsName and OsPoint.
 */
package com.elneren.shixipc.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.elneren.shixipc.BaseActivity;

/**
 * 某天的云存储记录: 显示摄像机, 日期和所在的存储桶.
 */
public class CloudLogActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        TextView tv = new TextView(this);
        tv.setPadding(40, 40, 40, 40);
        // A missing string extra is joined in as the text "null", so an Intent without cameraid
        // shows the name followed by "(null)".
        tv.setText(intent.getStringExtra("camera_name") + " (" + intent.getStringExtra("cameraid") + ")\n"
                + intent.getStringExtra("cloud_date") + "\n"
                + intent.getStringExtra("OsName") + " " + intent.getStringExtra("OsPoint"));
        setContentView(tv);
    }
}
