package com.ly.sdkplugin.ads;

import android.app.Activity;
import android.view.View;

/**
 * One loaded ad of a plugin SDK, as its loader hands it to the core. Its events go to the
 * listener that the core sets.
 */
public abstract class BaseAdpter {
    protected AdpterListener listener;

    public void setListener(AdpterListener listener) {
        this.listener = listener;
    }

    public abstract boolean isValid();

    public abstract void destroy();

    public int getPreEcpm() {
        return 0;
    }

    public View getAdView() {
        return null;
    }

    /**
     * Ads that show themselves (interstitials) show on the activity here.
     */
    public void show(Activity activity) {
    }

    public void onShowSuccess() {
        if (listener != null) {
            listener.onShowSuccess();
        }
    }

    public void onShowFailed(AdError error) {
        if (listener != null) {
            listener.onError(false, error);
        }
    }

    public void onClicked() {
        if (listener != null) {
            listener.onClicked();
        }
    }

    public void onClosed() {
        if (listener != null) {
            listener.onClosed();
        }
    }
}
