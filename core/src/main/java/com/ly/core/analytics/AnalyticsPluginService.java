package com.ly.core.analytics;

import com.ly.core.SdkManager;
import com.ly.core.base.BasePluginService;

/**
 * Plugin service for analytics; it keeps no plugins and holds two public app-level values, both
 * starting at 0.
 */
public class AnalyticsPluginService extends BasePluginService {
    //应用激活时间
    public long App_ActivateTime = 0;
    //应用累计付费
    public long App_LTVSum = 0;

    public AnalyticsPluginService(SdkManager sdkManager) {
        super(sdkManager);
    }
}
