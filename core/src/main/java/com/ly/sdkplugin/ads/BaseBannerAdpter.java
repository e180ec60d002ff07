package com.ly.sdkplugin.ads;

import android.view.View;

public abstract class BaseBannerAdpter extends BaseAdpter {

    @Override
    public abstract View getAdView();

    /**
     * The banner as native data, when the SDK gave no view.
     */
    public BaseNativeExpressAdapter getNativeBannerAdpter() {
        return null;
    }
}
