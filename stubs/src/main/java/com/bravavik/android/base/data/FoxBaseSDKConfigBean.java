/*
 * Stand-in for the Tuia ad SDK, which is not served: see README.md.
 * The SDK settings that FoxSDK.init fetched, read by Gson.
 */
package com.bravavik.android.base.data;

public class FoxBaseSDKConfigBean {

    public static class DataBean {
        private boolean supportClose;

        public boolean isSupportClose() {
            return supportClose;
        }
    }
}
