/*
 * Part of the stand-in for the ad SDK (com.bytedance.sdk.openadsdk), which can't be had here: an ad
 * service that answers every request with "no ad" (see TTAdManager). Only the members the app calls.
 */
package com.bytedance.sdk.openadsdk;

import java.util.List;

/** What an ad's dislike menu offers. */
public interface DislikeInfo {
    List<FilterWord> getFilterWords();

    PersonalizationPrompt getPersonalizationPrompt();
}
