/*
 * Plugin service for account plugins; it keeps none, because it uses the base addPlugin.
 */
package com.ly.core.account;

import com.ly.core.SdkManager;
import com.ly.core.base.BasePluginService;

public class AccountPluginService extends BasePluginService {
    public AccountPluginService(SdkManager sdkManager) {
        super(sdkManager);
    }
}
