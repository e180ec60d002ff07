/*
 * Wraps one BaseSdk for the core. The constructor makes an instance of each plugin class the SDK
 * lists, marks the SDK as its owner and wraps it in a proxy. A class that fails to instantiate is
 * logged and skipped. The other methods pass through to the SDK, except for the permission checks.
 * Those ask the platform for each listed permission and treat a null list as fully granted.
 */
package com.ly.core.base;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import com.ly.core.SdkManager;
import com.ly.core.SdkPluginManager;
import com.ly.core.utils.AppInfoUtil;
import com.ly.core.utils.Logger;
import com.ly.sdkplugin.BasePlugin;
import com.ly.sdkplugin.BaseSdk;

import java.util.ArrayList;
import java.util.List;

/**
 * The core's handle on one BaseSdk: its plugins, its pre-init and its permissions.
 */
public class SdkProxy {
    private final SdkManager sdkManager;
    private final SdkPluginManager pluginManager;
    private final BaseSdk sdk;
    /**
     * Holds only the plugins that were created successfully, in the SDK's listed order.
     */
    private final List<BasePluginProxy> pluginList = new ArrayList<>();

    public SdkProxy(SdkManager sdkManager, SdkPluginManager pluginManager, BaseSdk sdk) {
        this.sdkManager = sdkManager;
        this.pluginManager = pluginManager;
        this.sdk = sdk;
        List<Class<? extends BasePlugin>> pluginClassList = sdk.getPluginClassList();
        // A null class list leaves the SDK with no plugins instead of failing.
        if (pluginClassList != null) {
            for (Class<? extends BasePlugin> pluginClass : pluginClassList) {
                try {
                    // Each plugin class needs a public no-argument constructor; otherwise the
                    // exception is logged and that plugin is left out.
                    BasePlugin plugin = pluginClass.newInstance();
                    plugin.setOwnSdk(sdk);
                    pluginList.add(new BasePluginProxy(this, plugin));
                } catch (Exception e) {
                    Logger.i(e);
                }
            }
        }
    }

    public List<BasePluginProxy> getPluginList() {
        // Returns the live list, not a copy.
        return pluginList;
    }

    public void preInit(Context context, Activity activity) {
        sdk.preInit(context, activity);
    }

    public List<String> getNecessaryPermissionList() {
        return sdk.getNecessaryPermissionList();
    }

    public List<String> getOptionalPermissionList() {
        return sdk.getOptionalPermissionList();
    }

    public int getInitStatus() {
        return sdk.getInitStatus();
    }

    public boolean checkNecessaryPermission() {
        return checkPermission(getNecessaryPermissionList());
    }

    public boolean checkOptionalPermission() {
        return checkPermission(getOptionalPermissionList());
    }

    /**
     * Stops at the first permission not granted. Example: ["A", "B"] with B denied returns false,
     * while a null or empty list returns true.
     */
    private static boolean checkPermission(List<String> permissionList) {
        if (permissionList != null) {
            for (String permission : permissionList) {
                if (AppInfoUtil.checkPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }
}
