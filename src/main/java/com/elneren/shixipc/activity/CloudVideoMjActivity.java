package com.elneren.shixipc.activity;

/**
 * 云存储录像 (MJPEG): 与 CloudVideoHActivity 显示相同.
 */
public class CloudVideoMjActivity extends CloudVideoHActivity {
}
