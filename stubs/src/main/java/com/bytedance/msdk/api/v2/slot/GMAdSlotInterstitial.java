// Stand-in for the GroMore SDK, which is not served: see README.md.
package com.bytedance.msdk.api.v2.slot;

public class GMAdSlotInterstitial extends GMAdSlotBase {
    public static class Builder extends GMAdSlotBase.Builder<Builder, GMAdSlotInterstitial> {
        public Builder() {
            super(new GMAdSlotInterstitial());
        }

        public Builder setVolume(float volume) {
            return this;
        }
    }
}
