/*
 * Describes the GroMore ad SDK to the plugin core. The class list names the five ad loader classes
 * this SDK contributes. The necessary permission list holds only READ_PHONE_STATE. The optional
 * list holds the Wi-Fi state and the coarse and fine location permissions. Each method builds a
 * new fixed-size list on every call, so callers cannot add to or remove from it.
 */
package com.ly.plugins.aa;

import android.Manifest;

import com.ly.plugins.aa.gromore.BannerAdLoader;
import com.ly.plugins.aa.gromore.InterstitialAdLoader;
import com.ly.plugins.aa.gromore.InterstitialFullAdLoader;
import com.ly.plugins.aa.gromore.InterstitialVideoAdLoader;
import com.ly.plugins.aa.gromore.NativeExpressAdLoader;
import com.ly.sdkplugin.BasePlugin;
import com.ly.sdkplugin.BaseSdk;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The GroMore ad SDK as the core's plugin scan finds it: its five ad loaders and the permissions
 * it asks for.
 */
public class GromoreSdk extends BaseSdk {

    @Override
    public List<Class<? extends BasePlugin>> getPluginClassList() {
        return Arrays.asList(BannerAdLoader.class, InterstitialAdLoader.class, InterstitialFullAdLoader.class,
                InterstitialVideoAdLoader.class, NativeExpressAdLoader.class);
    }

    /**
     * Only one permission is required, so a singleton list is enough; adding a second means
     * switching to Arrays.asList.
     */
    @Override
    public List<String> getNecessaryPermissionList() {
        return Collections.singletonList(Manifest.permission.READ_PHONE_STATE);
    }

    @Override
    public List<String> getOptionalPermissionList() {
        return Arrays.asList(Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION);
    }
}
