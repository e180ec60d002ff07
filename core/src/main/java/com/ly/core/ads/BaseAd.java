/*
 * Wraps one plugin adapter as the ad the core gives out. The constructor registers this object as
 * the adapter's listener. The adapter's show, error, click and close events therefore pass through
 * here to adListener, which the caller sets. status moves from 0 to 1 on show, to 2 on show
 * success and to 3 on close. destroy runs once and releases the adapter.
 */
package com.ly.core.ads;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.ly.core.SdkManager;
import com.ly.sdkplugin.ads.AdConstant;
import com.ly.sdkplugin.ads.AdError;
import com.ly.sdkplugin.ads.AdpterListener;
import com.ly.sdkplugin.ads.BaseAdpter;

/**
 * An ad as the core gives it to its caller. It wraps a plugin's adapter, shows it once, and passes
 * the adapter's show, click, close and error events on to the caller's listener.
 */
public class BaseAd implements AdpterListener {

    public interface AdListener {
        void onShowSuccess();

        void onError(AdError error);

        void onClicked();

        void onClosed();
    }

    public BaseAdpter adpter;
    public AdListener adListener;

    public int status = 0; // 0:not shown 1:showing 2:shown 3:closed
    public boolean isDestroy = false;

    public BaseAd(BaseAdpter adpter) {
        this.adpter = adpter;
        // Events that arrive before adListener is set reach this object but are not forwarded.
        adpter.setListener(this);
    }

    public View getAdView() {
        return adpter.getAdView();
    }

    public int getPreEcpm() {
        return adpter.getPreEcpm();
    }

    public void show(Context activity) {
        // Any status other than 0 ignores the call, so an ad is shown at most once.
        if (status != 0) {
            return;
        }
        if (isDestroy) {
            // Reports the error without asking for another destroy, since the ad is already
            // destroyed.
            onError(false, AdConstant.AdShowError_IsDestroy);
            return;
        }
        status = 1;
        // A non-Activity context is replaced by the main or current activity, which may be null if
        // none is tracked.
        adpter.show(activity instanceof Activity ? (Activity) activity : SdkManager.getInstance().getMainOrCurrentActivity());
    }

    @Override
    public void onShowSuccess() {
        // After destroy, a late success leaves status unchanged and is not reported.
        if (isDestroy) {
            return;
        }
        status = 2;
        if (adListener != null) {
            adListener.onShowSuccess();
        }
    }

    @Override
    public void onError(boolean destroy, AdError error) {
        if (adListener != null) {
            adListener.onError(error);
        }
        // The adapter decides whether this error also ends the ad.
        if (destroy) {
            destroy();
        }
    }

    @Override
    public void onClicked() {
        if (adListener != null) {
            adListener.onClicked();
        }
    }

    @Override
    public void onClosed() {
        status = 3;
        if (adListener != null) {
            adListener.onClosed();
        }
    }

    public void destroy() {
        // Repeated calls do nothing, so the adapter is destroyed only once.
        if (isDestroy) {
            return;
        }
        isDestroy = true;
        adpter.destroy();
    }
}
