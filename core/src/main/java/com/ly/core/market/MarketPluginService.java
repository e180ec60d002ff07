package com.ly.core.market;

import com.ly.core.SdkManager;
import com.ly.core.base.BasePluginService;

/**
 * Plugin service for market plugins; it keeps none, because it uses the base addPlugin.
 */
public class MarketPluginService extends BasePluginService {
    public MarketPluginService(SdkManager sdkManager) {
        super(sdkManager);
    }
}
