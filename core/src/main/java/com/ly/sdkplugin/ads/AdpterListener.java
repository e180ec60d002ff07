package com.ly.sdkplugin.ads;

import android.view.View;

/**
 * Where an adapter reports its events: the core ad that wraps it.
 */
public interface AdpterListener {
    void onShowSuccess();

    void onError(boolean destroy, AdError error);

    void onClicked();

    void onClosed();

    default void onRenderSuccess(View adView) {
    }

    default void onRenderFail(AdError error) {
    }

    default void onExposed() {
    }
}
