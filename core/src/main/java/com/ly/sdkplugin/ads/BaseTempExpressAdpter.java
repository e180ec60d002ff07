package com.ly.sdkplugin.ads;

import android.content.Context;
import android.view.View;

/**
 * An express ad that the SDK renders itself into a view; the core places that view.
 */
public abstract class BaseTempExpressAdpter extends BaseAdpter {

    //0: 未知
    public abstract int getAdWidth();

    public abstract int getAdHeight();

    public abstract void render(Context context);

    public void pause() {
    }

    public void resume() {
    }

    public void onRenderSuccess(View adView) {
        if (listener != null) {
            listener.onRenderSuccess(adView);
        }
    }

    public void onRenderFail(AdError error) {
        if (listener != null) {
            listener.onRenderFail(error);
        }
    }

    public void onExposed() {
        if (listener != null) {
            listener.onExposed();
        }
    }
}
