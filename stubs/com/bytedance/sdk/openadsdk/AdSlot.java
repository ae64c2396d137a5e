/*
 * Part of the stand-in for the ad SDK (com.bytedance.sdk.openadsdk), which can't be had here: an ad
 * service that answers every request with "no ad" (see TTAdManager). Only the members the app calls.
 */
package com.bytedance.sdk.openadsdk;

/** A banner request; the stand-in's answer does not depend on it. */
public class AdSlot {

    public static class Builder {
        public Builder setCodeId(String codeId) {
            return this;
        }

        public Builder setSupportDeepLink(boolean support) {
            return this;
        }

        public Builder setAdCount(int count) {
            return this;
        }

        public Builder setExpressViewAcceptedSize(float width, float height) {
            return this;
        }

        public Builder setAdLoadType(TTAdLoadType type) {
            return this;
        }

        public AdSlot build() {
            return new AdSlot();
        }
    }
}
