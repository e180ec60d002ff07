// Stand-in for the GroMore SDK, which is not served: see README.md.
package com.bytedance.msdk.api.v2.ad.nativeAd;

import android.content.Context;

import com.bytedance.msdk.api.v2.ad.GMAdBase;
import com.bytedance.msdk.api.v2.slot.GMAdSlotNative;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the slot's ad count of native ads; none for an ad unit id that begins with "nofill".
 */
public class GMUnifiedNativeAd extends GMAdBase {
    public GMUnifiedNativeAd(Context context, String adUnitId) {
        super(context, adUnitId, null);
    }

    public void loadAd(GMAdSlotNative slot, GMNativeAdLoadCallback callback) {
        load(slot, () -> {
            List<GMNativeAd> list = new ArrayList<>();
            for (int i = 0; i < slot.adCount && !adUnitId.startsWith("nofill"); i++) {
                list.add(new GMNativeAd(context, adUnitId, slot, i));
            }
            callback.onAdLoaded(list);
        }, callback::onAdLoadedFail);
    }
}
