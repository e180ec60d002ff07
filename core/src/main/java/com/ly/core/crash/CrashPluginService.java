package com.ly.core.crash;

import com.ly.core.SdkManager;
import com.ly.core.base.BasePluginService;

/**
 * Plugin service for crash plugins; it keeps none, because it uses the base addPlugin.
 */
public class CrashPluginService extends BasePluginService {
    public CrashPluginService(SdkManager sdkManager) {
        super(sdkManager);
    }
}
