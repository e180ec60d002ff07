/*
 * Stand-in for the Tuia ad SDK, which is not served: see README.md.
 * The host starts it with init(context, appId); it keeps the app context and app id and fetches
 * the SDK settings (AutoConfig.getConfigHostSdk) into the preferences under "tuia_sdk_config".
 */
package com.bravavik.android;

import android.content.Context;

import com.bravavik.android.base.config.AutoConfig;
import com.bravavik.android.base.okgo.OkGo;
import com.bravavik.android.base.okgo.callback.StringCallback;
import com.bravavik.android.base.okgo.model.Response;
import com.bravavik.android.base.util.FoxBaseSPUtils;

import java.util.Collections;

public class FoxSDK {
    public static AppConfig appConfig;
    private static Context context;

    public static void init(Context host, String appId) {
        context = host.getApplicationContext();
        appConfig = new AppConfig(appId);
        OkGo.get(AutoConfig.getConfigHostSdk()).params(Collections.singletonMap("app_id", appId))
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        FoxBaseSPUtils.getInstance().putString("tuia_sdk_config", response.body());
                    }
                });
    }

    public static Context getContext() {
        return context;
    }

    public static class AppConfig {
        private final String appId;

        AppConfig(String appId) {
            this.appId = appId;
        }

        public String getAppId() {
            return appId;
        }
    }
}
