// Stand-in for the GroMore SDK, which is not served: see README.md.
package com.bytedance.msdk.api.v2.slot.paltform;

/**
 * The stand-in takes these settings and drops them.
 */
public class GMAdSlotGDTOption {
    public static class Builder {
        public Builder setGDTAutoPlayMuted(boolean value) {
            return this;
        }

        public Builder setGDTDetailPageMuted(boolean value) {
            return this;
        }

        public Builder setGDTEnableDetailPage(boolean value) {
            return this;
        }

        public Builder setGDTEnableUserControl(boolean value) {
            return this;
        }

        public Builder setGDTMaxVideoDuration(int value) {
            return this;
        }

        public Builder setGDTMinVideoDuration(int value) {
            return this;
        }

        public Builder setAutoPlayPolicy(int value) {
            return this;
        }

        public Builder setDownAPPConfirmPolicy(int value) {
            return this;
        }

        public GMAdSlotGDTOption build() {
            return new GMAdSlotGDTOption();
        }
    }
}
