package com.ly.core.share;

import com.ly.core.SdkManager;
import com.ly.core.base.BasePluginService;

/**
 * Plugin service for share plugins; it keeps none, because it uses the base addPlugin.
 */
public class SharePluginService extends BasePluginService {
    public SharePluginService(SdkManager sdkManager) {
        super(sdkManager);
    }
}
