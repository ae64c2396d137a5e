/*
 * Sorts the phone by its maker into a push-channel type and stores that type in the shared
 * PHONETYPE.
 */
package com.elneren.shixipc.push;

import android.os.Build;

/**
 * 按手机厂商选择推送通道.
 */
public class PushUtils {
    /** 0 其他, 1 华为/荣耀, 3 OPPO/realme/一加 (热点需在系统设置里连接). */
    public static int PHONETYPE = 0;

    /**
     * Matches against the lower-cased Build.MANUFACTURER, so "HUAWEI" gives 1 and "OnePlus" gives
     * 3. A null maker counts as 0, and each call overwrites PHONETYPE.
     */
    public static int getPhoneType() {
        String m = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER.toLowerCase();
        if (m.contains("huawei") || m.contains("honor")) {
            PHONETYPE = 1;
        } else if (m.contains("oppo") || m.contains("realme") || m.contains("oneplus")) {
            PHONETYPE = 3;
        } else {
            PHONETYPE = 0;
        }
        return PHONETYPE;
    }
}
