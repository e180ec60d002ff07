/*
 * Stand-in for the Tuia ad SDK's HTTP client (OkGo, which is not served): see README.md.
 * Hears a request's text answer on the main thread.
 */
package com.bravavik.android.base.okgo.callback;

import com.bravavik.android.base.okgo.model.Response;
import com.bravavik.android.base.util.FoxBaseLogUtils;

public abstract class StringCallback {

    public abstract void onSuccess(Response<String> response);

    public void onError(Response<String> response) {
        FoxBaseLogUtils.d("http error " + response.code() + ": " + response.message());
    }
}
