/*
 * Fills three text fields of activity_cloud_video from the launching Intent: camera_name, filepath
 * and the integer video_size. CloudVideoMjActivity inherits this unchanged.
 */
package com.elneren.shixipc.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.elneren.shixipc.BaseActivity;
import com.elneren.shixipc.R;

/**
 * 云存储录像 (H264 / media): 显示收到的录像文件, 名称和分段数.
 */
public class CloudVideoHActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing video_size extra shows as "0", and a missing string extra leaves its field
        // empty.
        setContentView(R.layout.activity_cloud_video);
        ((TextView) findViewById(R.id.tv_video_name)).setText(getIntent().getStringExtra("camera_name"));
        ((TextView) findViewById(R.id.tv_video_path)).setText(getIntent().getStringExtra("filepath"));
        ((TextView) findViewById(R.id.tv_video_size)).setText(String.valueOf(getIntent().getIntExtra("video_size", 0)));
    }
}
