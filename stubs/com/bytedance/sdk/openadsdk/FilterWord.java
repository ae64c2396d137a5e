/*
 * Part of the stand-in for the ad SDK (com.bytedance.sdk.openadsdk), which can't be had here: an ad
 * service that answers every request with "no ad" (see TTAdManager). Only the members the app calls.
 */
package com.bytedance.sdk.openadsdk;

/** A reason the user may give for not wanting an ad. */
public class FilterWord {
    private final String name;

    public FilterWord(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
