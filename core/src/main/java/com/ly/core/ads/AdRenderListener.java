package com.ly.core.ads;

import com.ly.sdkplugin.ads.AdError;

/**
 * Callback for the outcome of rendering an express ad: success, or failure with its error.
 */
public interface AdRenderListener {
    void onRenderSuccess();

    void onRenderFail(AdError err);
}
