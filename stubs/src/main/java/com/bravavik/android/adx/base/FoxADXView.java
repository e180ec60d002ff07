/*
 * Stand-in for the Tuia ad SDK, which is not served: see README.md.
 * Posts the request bean as JSON to the exchange (the given url, else AutoConfig's bid address,
 * with the ad type and any params in the query) and hands back the parsed bid response, or the
 * HTTP code and message of a failure.
 */
package com.bravavik.android.adx.base;

import com.bravavik.android.adx.response.BidResponse;
import com.bravavik.android.base.config.AutoConfig;
import com.bravavik.android.base.okgo.OkGo;
import com.bravavik.android.base.okgo.callback.StringCallback;
import com.bravavik.android.base.okgo.model.Response;
import com.bravavik.android.data.JsonUtils;
import com.bravavik.android.view.interfaces.ADXServingCallback;

import java.util.Collections;
import java.util.Map;

public class FoxADXView {

    public static FoxADXView build() {
        return new FoxADXView();
    }

    public void loadADXRequest(int type, String url, FoxADXADBean bean, Map<String, String> params,
                               final ADXServingCallback callback) {
        OkGo.post(url != null ? url : AutoConfig.getConfigHostADX())
                .params(Collections.singletonMap("type", String.valueOf(type))).params(params)
                .upJson(JsonUtils.toJson(bean))
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        callback.onServingDataCorrect(JsonUtils.fromJson(response.body(), BidResponse.class));
                    }

                    @Override
                    public void onError(Response<String> response) {
                        callback.onServingDataError(response.code(), response.message());
                    }
                });
    }
}
