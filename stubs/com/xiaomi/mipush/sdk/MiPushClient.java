/*
 * Stand-in for Xiaomi's push service (MiPush): a phone without it, never registered, so it has
 * no registration id.
 */
package com.xiaomi.mipush.sdk;

import android.content.Context;

public class MiPushClient {

    public static String getRegId(Context context) {
        return null;
    }
}
