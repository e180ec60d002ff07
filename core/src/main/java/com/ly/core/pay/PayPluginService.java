package com.ly.core.pay;

import com.ly.core.SdkManager;
import com.ly.core.base.BasePluginService;

/**
 * Plugin service for pay plugins; it keeps none, because it uses the base addPlugin.
 */
public class PayPluginService extends BasePluginService {
    public PayPluginService(SdkManager sdkManager) {
        super(sdkManager);
    }
}
