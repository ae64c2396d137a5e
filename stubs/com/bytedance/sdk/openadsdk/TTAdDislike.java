/*
 * Part of the stand-in for the ad SDK (com.bytedance.sdk.openadsdk), which can't be had here: an ad
 * service that answers every request with "no ad" (see TTAdManager). Only the members the app calls.
 */
package com.bytedance.sdk.openadsdk;

public interface TTAdDislike {
    interface DislikeInteractionCallback {
        void onShow();

        void onSelected(int position, String value, boolean enforce);

        void onCancel();
    }
}
