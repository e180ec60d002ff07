/*
 * Wraps a loaded SDK banner so the plugin's banner base class can use it. The constructor
 * registers a banner listener that forwards close, click, show and show-fail events to the base
 * class callbacks. It also registers a native-to-banner listener that records any native ad info
 * it is handed and returns no view, and only then reads the banner view. The loader uses that view
 * first. When the view is null but native info was recorded, the loader falls back to
 * getNativeBannerAdpter. That adapter is built lazily, reads every field from the stored native
 * info and shares destroy with the banner.
 */
package com.ly.plugins.aa.gromore;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.v2.ad.banner.GMBannerAd;
import com.bytedance.msdk.api.v2.ad.banner.GMBannerAdListener;
import com.bytedance.msdk.api.v2.ad.banner.GMNativeAdInfo;
import com.bytedance.msdk.api.v2.ad.banner.GMNativeToBannerListener;
import com.ly.plugins.aa.GromoreSdkLogger;
import com.ly.sdkplugin.ads.AdConstant;
import com.ly.sdkplugin.ads.BaseBannerAdpter;
import com.ly.sdkplugin.ads.BaseNativeExpressAdapter;

import java.util.List;

public class BannerAd extends BaseBannerAdpter {

    /**
     * SDK banner owned by this wrapper; destroy() and getPreEcpm() delegate straight to it.
     */
    public GMBannerAd sdkBannerAd;
    public BaseNativeExpressAdapter nativeBannerAdpter;

    /**
     * Read from the SDK at the end of the constructor and possibly null. The native adapter's
     * render() replaces it with that adapter's container.
     */
    public View bannerAdView;
    /**
     * Set only by the native-to-banner callback, so it stays null unless the SDK calls that
     * callback.
     */
    public GMNativeAdInfo nativeAdInfo;

    BannerAd(GMBannerAd ad) {
        this.sdkBannerAd = ad;
        // Both listeners are attached before getBannerView() is read at the end of the
        // constructor.
        sdkBannerAd.setAdBannerListener(new GMBannerAdListener() {
            @Override
            public void onAdOpened() {
                GromoreSdkLogger.d("BannerAd onAdOpened");
            }

            @Override
            public void onAdLeftApplication() {
                GromoreSdkLogger.d("BannerAd onAdLeftApplication");
            }

            @Override
            public void onAdClosed() {
                GromoreSdkLogger.d("BannerAd onAdClosed");
                BannerAd.this.onClosed();
            }

            @Override
            public void onAdClicked() {
                GromoreSdkLogger.d("BannerAd onAdClicked");
                BannerAd.this.onClicked();
            }

            @Override
            public void onAdShow() {
                GromoreSdkLogger.d("BannerAd onAdShow");
                BannerAd.this.onShowSuccess();
            }

            @Override
            public void onAdShowFail(AdError adError) {
                GromoreSdkLogger.d("BannerAd onAdShowFail: code = " + adError.code + ", message = " + adError.message);
                // The SDK's code and message are copied onto the plugin's show-error constant
                // before it goes to onShowFailed.
                com.ly.sdkplugin.ads.AdError error = AdConstant.AdShowError;
                error.setSdkCode(adError.code);
                error.setSdkMsg(adError.message);
                BannerAd.this.onShowFailed(error);
            }
        });

        sdkBannerAd.setNativeToBannerListener(new GMNativeToBannerListener() {
            @Override
            public View getGMBannerViewFromNativeAd(GMNativeAdInfo gmNativeAdInfo) {
                // Returning null supplies no view to the SDK. The info is kept so
                // getNativeBannerAdpter can later build a native adapter from it.
                nativeAdInfo = gmNativeAdInfo;
                return null;
            }
        });
        bannerAdView = sdkBannerAd.getBannerView();
    }

    @Override
    public boolean isValid() {
        return true;
    }

    @Override
    public View getAdView() {
        return bannerAdView;
    }

    @Override
    public void destroy() {
        sdkBannerAd.destroy();
    }

    @Override
    public int getPreEcpm() {
        // The SDK reports eCPM as a string. It is parsed as a double and cast to int, which
        // truncates toward zero, so "12.9" becomes 12. Null, empty or non-numeric text throws and
        // falls through to the 0 below.
        try {
            return (int) Double.parseDouble(sdkBannerAd.getPreEcpm());
        } catch (Throwable e) {
            // 无法解析时返回 0
        }
        return 0;
    }

    @Override
    public BaseNativeExpressAdapter getNativeBannerAdpter() {
        // The adapter is built at most once, and later calls return the same instance. It stays
        // null, and null is returned, until native info has been recorded.
        if (nativeAdInfo != null && nativeBannerAdpter == null) {
            nativeBannerAdpter = new BaseNativeExpressAdapter() {
                @Override
                public boolean isValid() {
                    return BannerAd.this.isValid();
                }

                @Override
                public void destroy() {
                    BannerAd.this.destroy();
                }

                @Override
                public int getAdType() {
                    // Several SDK values are remapped rather than passed through: 4 becomes 2 and
                    // 5 becomes 4. Any value outside 2 to 5 yields 0.
                    switch (nativeAdInfo.getInteractionType()) {
                        case 2:
                            return 1;
                        case 3:
                            return 3;
                        case 4:
                            return 2;
                        case 5:
                            return 4;
                        default:
                            return 0;
                    }
                }

                @Override
                public String getTitle() {
                    return nativeAdInfo.getTitle();
                }

                @Override
                public String getDesc() {
                    return nativeAdInfo.getDescription();
                }

                @Override
                public String getIconUrl() {
                    return nativeAdInfo.getIconUrl();
                }

                @Override
                public int getMediaType() {
                    String imageUrl = nativeAdInfo.getImageUrl();
                    List<String> imageList = nativeAdInfo.getImageList();
                    // The image mode is checked first. Mode 3 with a non-empty URL gives 1, mode 4
                    // with more than one listed image gives 2, and modes 5 and 15 give 3 whatever
                    // the assets are. When mode 3 or 4 lacks its asset, or the mode is something
                    // else, control falls through to the content checks below.
                    int imageMode = nativeAdInfo.getAdImageMode();
                    if (imageMode == 3) {
                        if (!TextUtils.isEmpty(imageUrl)) {
                            return 1;
                        }
                    } else if (imageMode == 4) {
                        imageList = nativeAdInfo.getImageList();
                        if (imageList != null && imageList.size() > 1) {
                            return 2;
                        }
                    } else if (imageMode == 5 || imageMode == 15) {
                        return 3;
                    }
                    // Content fallback: a list of two or more images gives 2, otherwise a
                    // non-empty single URL gives 1, otherwise 0. For example, mode 3 with an empty
                    // URL and a three-item list returns 2 here.
                    if (imageList != null && imageList.size() > 1) {
                        return 2;
                    }
                    if (!TextUtils.isEmpty(imageUrl)) {
                        return 1;
                    }
                    return 0;
                }

                @Override
                public String getImageUrl() {
                    return nativeAdInfo.getImageUrl();
                }

                @Override
                public List<String> getImageUrlList() {
                    return nativeAdInfo.getImageList();
                }

                @Override
                public void render(Context context) {
                    // Rendering only adopts whatever getAdContainer returns as the banner's view.
                    // Nothing is drawn into that view here.
                    bannerAdView = getAdContainer();
                }

                @Override
                public int getImageWidth() {
                    // No sizes are taken from the native info, so all four dimension getters
                    // report 0.
                    return 0;
                }

                @Override
                public int getImageHeight() {
                    return 0;
                }

                @Override
                public int getVideoWidth() {
                    return 0;
                }

                @Override
                public int getVideoHeight() {
                    return 0;
                }
            };
        }
        return nativeBannerAdpter;
    }

}
