// Stand-in for the GroMore SDK, which is not served: see README.md.
package com.bytedance.msdk.api.v2.ad.nativeAd;

import android.view.View;

import com.bytedance.msdk.api.AdError;

/**
 * What rendering an express ad gives: its view and size (dp), or why it failed.
 */
public interface GMExpressRenderListener {
    void onRenderSuccess(View view, float width, float height);

    void onRenderFail(AdError adError);
}
