/*
 * Creates one shared TTAdManager on the first get; the method is synchronized, so two threads
 * calling at once still create only one.
 */
package com.elneren.shixipc.csjad;

import com.bytedance.sdk.openadsdk.TTAdManager;

/**
 * 广告 SDK 的管理对象.
 */
public class TTAdManagerHolder {

    private static TTAdManager manager;

    public static synchronized TTAdManager get() {
        if (manager == null) {
            manager = new TTAdManager();
        }
        return manager;
    }
}
