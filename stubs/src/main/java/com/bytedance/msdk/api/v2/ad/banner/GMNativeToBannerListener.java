// Stand-in for the GroMore SDK, which is not served: see README.md.
package com.bytedance.msdk.api.v2.ad.banner;

import android.view.View;

/**
 * Asked for a view when a banner comes only as native info; null leaves the banner without one.
 */
public interface GMNativeToBannerListener {
    View getGMBannerViewFromNativeAd(GMNativeAdInfo gmNativeAdInfo);
}
