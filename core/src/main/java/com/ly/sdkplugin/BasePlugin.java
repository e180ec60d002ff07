package com.ly.sdkplugin;

import com.ly.core.SdkManager;
import com.ly.core.SdkSystem;

/**
 * One plugin of a BaseSdk, served by the core's plugin service of its kind.
 */
public abstract class BasePlugin {
    private BaseSdk ownSdk;

    public void setOwnSdk(BaseSdk ownSdk) {
        this.ownSdk = ownSdk;
    }

    public BaseSdk getOwnSdk() {
        return ownSdk;
    }

    public SdkSystem getSdkSystem() {
        return SdkManager.getInstance().getSystem();
    }
}
