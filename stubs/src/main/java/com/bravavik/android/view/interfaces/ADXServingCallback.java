/*
 * Stand-in for the Tuia ad SDK, which is not served: see README.md.
 */
package com.bravavik.android.view.interfaces;

import com.bravavik.android.adx.response.BidResponse;

public interface ADXServingCallback {
    void onServingDataCorrect(BidResponse bidResponse);

    void onServingDataError(int code, String message);
}
