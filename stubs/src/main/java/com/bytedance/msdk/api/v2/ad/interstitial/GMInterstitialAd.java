// Stand-in for the GroMore SDK, which is not served: see README.md.
package com.bytedance.msdk.api.v2.ad.interstitial;

import android.app.Activity;

import com.bytedance.msdk.api.v2.ad.GMAdBase;
import com.bytedance.msdk.api.v2.slot.GMAdSlotInterstitial;

/**
 * Shows itself with showAd; see GMAdBase.
 */
public class GMInterstitialAd extends GMAdBase {
    public GMInterstitialAd(Activity activity, String adUnitId) {
        super(activity, adUnitId, null);
    }

    public void loadAd(GMAdSlotInterstitial slot, GMInterstitialAdLoadCallback callback) {
        load(slot, callback::onInterstitialLoad, callback::onInterstitialLoadFail);
    }
}
