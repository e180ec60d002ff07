package com.ly.core.base;

import com.ly.sdkplugin.BasePlugin;

/**
 * One plugin of an SDK, as the core hands it to the plugin service of its kind.
 */
public class BasePluginProxy {
    private final SdkProxy sdkProxy;
    private final BasePlugin plugin;

    public BasePluginProxy(SdkProxy sdkProxy, BasePlugin plugin) {
        this.sdkProxy = sdkProxy;
        this.plugin = plugin;
    }

    public BasePlugin getPlugin() {
        return plugin;
    }
}
