// Stand-in for the GroMore SDK, which is not served: see README.md.
package com.bytedance.msdk.api.v2.ad.banner;

import android.app.Activity;
import android.view.View;

import com.bytedance.msdk.api.v2.ad.GMAdBase;
import com.bytedance.msdk.api.v2.slot.GMAdSlotBanner;

public class GMBannerAd extends GMAdBase {
    private GMNativeToBannerListener nativeToBannerListener;

    public GMBannerAd(Activity activity, String adUnitId) {
        super(activity, adUnitId, null);
    }

    public void setAdBannerListener(GMBannerAdListener listener) {
        setAdListener(listener);
    }

    public void setNativeToBannerListener(GMNativeToBannerListener listener) {
        nativeToBannerListener = listener;
    }

    public void loadAd(GMAdSlotBanner slot, GMBannerAdLoadCallback callback) {
        load(slot, callback::onAdLoaded, callback::onAdFailedToLoad);
    }

    /**
     * The banner's view; for a 0x0 slot the view the app makes from the native info, if any.
     */
    public View getBannerView() {
        if (hasSize()) {
            return track(makeView());
        }
        View view = nativeToBannerListener == null ? null
                : nativeToBannerListener.getGMBannerViewFromNativeAd(new GMNativeAdInfo(context, adUnitId, slot, 0));
        return view == null ? null : track(view);
    }
}
