package com.ly.core.base;

import com.ly.core.SdkManager;

/**
 * Serves one kind of plugin; the plugin manager offers it every plugin it finds.
 */
public class BasePluginService {
    protected final SdkManager sdkManager;

    public BasePluginService(SdkManager sdkManager) {
        this.sdkManager = sdkManager;
    }

    /**
     * Keeps the plugin when it is of this service's kind.
     */
    public void addPlugin(BasePluginProxy plugin) {
    }
}
