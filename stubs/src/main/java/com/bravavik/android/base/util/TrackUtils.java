/*
 * Stand-in for the Tuia ad SDK, which is not served: see README.md.
 * One tracking event (a number and its values), posted as JSON to the exchange's log address.
 */
package com.bravavik.android.base.util;

import com.bravavik.android.FoxSDK;
import com.bravavik.android.base.config.AutoConfig;
import com.bravavik.android.base.okgo.OkGo;
import com.bravavik.android.data.JsonUtils;

import java.util.LinkedHashMap;
import java.util.Map;

public class TrackUtils {
    private final Map<String, Object> values = new LinkedHashMap<>();

    public static TrackUtils create(int event) {
        return new TrackUtils().put("event", event);
    }

    public TrackUtils put(String key, Object value) {
        values.put(key, value);
        return this;
    }

    public void send() {
        if (FoxSDK.appConfig != null) {
            values.put("app_id", FoxSDK.appConfig.getAppId());
        }
        OkGo.post(AutoConfig.getConfigHostADXLog()).upJson(JsonUtils.toJson(values)).execute(null);
    }
}
