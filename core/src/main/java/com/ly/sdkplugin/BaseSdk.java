package com.ly.sdkplugin;

import android.app.Activity;
import android.content.Context;

import com.ly.core.SdkManager;

import java.util.List;

/**
 * One third-party SDK of a plugin, found by the core's scan of com.ly.plugins. It names its
 * plugins and the permissions it needs; the core wraps it in an SdkProxy.
 */
public abstract class BaseSdk {

    //0:未初始化 1:初始化成功 2:初始化失败
    protected int initStatus = 0;

    /**
     * The plugin classes of this SDK; the core makes one instance of each.
     */
    public abstract List<Class<? extends BasePlugin>> getPluginClassList();

    public List<String> getNecessaryPermissionList() {
        return null;
    }

    public List<String> getOptionalPermissionList() {
        return null;
    }

    /**
     * Called once at the SDK's start, before the permissions are asked; activity may be null.
     */
    public void preInit(Context context, Activity activity) {
    }

    public int getInitStatus() {
        return initStatus;
    }

    /**
     * An Activity for SDK calls that need one when the caller has only a Context.
     */
    public Activity getInitFackActivity() {
        return SdkManager.getInstance().getMainOrCurrentActivity();
    }
}
