// Stand-in for the GroMore SDK, which is not served: see README.md.
package com.bytedance.msdk.api.v2.ad.interstitialFull;

import android.app.Activity;

import com.bytedance.msdk.api.v2.ad.GMAdBase;
import com.bytedance.msdk.api.v2.slot.GMAdSlotInterstitialFull;

/**
 * Shows itself with showAd; see GMAdBase.
 */
public class GMInterstitialFullAd extends GMAdBase {
    public GMInterstitialFullAd(Activity activity, String adUnitId) {
        super(activity, adUnitId, null);
    }

    public void loadAd(GMAdSlotInterstitialFull slot, GMInterstitialFullAdLoadCallback callback) {
        load(slot, () -> {
            callback.onInterstitialFullAdLoad();
            callback.onInterstitialFullCached();
        }, callback::onInterstitialFullLoadFail);
    }
}
