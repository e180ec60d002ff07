/*
 * A plugin SDK for the core's tests. It declares one ad loader, two necessary and two optional
 * permissions, and records the Context its preInit receives, so a test can check the pre-init. Its
 * Loader has placement type "test", and a load through it never succeeds.
 */
package com.ly.plugins.test;

import android.Manifest;
import android.app.Activity;
import android.content.Context;

import com.ly.sdkplugin.BasePlugin;
import com.ly.sdkplugin.BaseSdk;
import com.ly.sdkplugin.ads.AdConstant;
import com.ly.sdkplugin.ads.AdReqParam;
import com.ly.sdkplugin.ads.BaseAdLoader;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * A plugin SDK that lives only in the tests, where the core's scan of com.ly.plugins finds it.
 */
public class TestPluginSdk extends BaseSdk {
    /**
     * Static so that a test can read, after pre-init, which Context the manager passed.
     */
    public static Context preInitContext;

    @Override
    public List<Class<? extends BasePlugin>> getPluginClassList() {
        return Collections.singletonList(Loader.class);
    }

    @Override
    public List<String> getNecessaryPermissionList() {
        return Arrays.asList(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    @Override
    public List<String> getOptionalPermissionList() {
        return Arrays.asList(Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.RECORD_AUDIO);
    }

    @Override
    public void preInit(Context context, Activity activity) {
        preInitContext = context;
    }

    public static class Loader extends BaseAdLoader {
        public static final String SdkPlacementType = "test";

        @Override
        public void loadAd(Context context, int count, AdReqParam bean) {
            // Fails synchronously inside loadAd, before the call returns.
            onLoadFail(AdConstant.AdLoadError_NoAd);
        }

        @Override
        public int getAdType() {
            return 0;
        }
    }
}
