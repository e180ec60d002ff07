// Stand-in for the GroMore SDK, which is not served: see README.md.
package com.bytedance.msdk.api.v2.slot.paltform;

/**
 * The stand-in takes these settings and drops them.
 */
public class GMAdSlotBaiduOption {
    public static class Builder {
        public Builder setShowDialogOnSkip(boolean value) {
            return this;
        }

        public Builder setDownloadAppConfirmPolicy(int value) {
            return this;
        }

        public Builder setUseRewardCountdown(boolean value) {
            return this;
        }

        public Builder setCacheVideoOnlyWifi(boolean value) {
            return this;
        }

        public GMAdSlotBaiduOption build() {
            return new GMAdSlotBaiduOption();
        }
    }
}
