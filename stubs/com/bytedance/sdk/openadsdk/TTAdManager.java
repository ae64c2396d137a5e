/*
 * Part of the stand-in for the ad SDK (com.bytedance.sdk.openadsdk), which can't be had here: an ad
 * service that answers every request with "no ad" (see TTAdManager). Only the members the app calls.
 */
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/** The ad service: every banner request is answered on the main thread with "no ad". */
public class TTAdManager {
    public static final int NO_AD = 20001;

    public TTAdNative createAdNative(Context context) {
        return (slot, listener) -> new Handler(Looper.getMainLooper())
                .post(() -> listener.onError(NO_AD, "no ad"));
    }
}
