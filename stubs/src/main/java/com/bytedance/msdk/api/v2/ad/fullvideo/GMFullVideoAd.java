// Stand-in for the GroMore SDK, which is not served: see README.md.
package com.bytedance.msdk.api.v2.ad.fullvideo;

import android.app.Activity;

import com.bytedance.msdk.api.v2.ad.GMAdBase;
import com.bytedance.msdk.api.v2.slot.GMAdSlotFullVideo;

/**
 * Shows itself with showAd; see GMAdBase.
 */
public class GMFullVideoAd extends GMAdBase {
    public GMFullVideoAd(Activity activity, String adUnitId) {
        super(activity, adUnitId, null);
    }

    public void loadAd(GMAdSlotFullVideo slot, GMFullVideoAdLoadCallback callback) {
        load(slot, () -> {
            callback.onFullVideoAdLoad();
            callback.onFullVideoCached();
        }, callback::onFullVideoLoadFail);
    }
}
