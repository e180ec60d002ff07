// Stand-in for the GroMore SDK, which is not served: see README.md.
package com.bytedance.msdk.api.v2.ad;

import com.bytedance.msdk.api.AdError;

/**
 * What a shown ad reports.
 */
public interface GMAdListener {
    void onAdShow();

    void onAdClicked();

    void onAdClosed();

    void onAdShowFail(AdError adError);
}
