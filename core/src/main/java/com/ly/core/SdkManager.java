/*
 * Holds the SDK's single shared state for the host app. init runs once per process with the
 * Application: it sets up app info, the system object and the plugin manager, then registers
 * lifecycle callbacks. Those callbacks track the newest activity and the main activity through
 * weak references. They also count started activities to detect switches between foreground and
 * background, and report scene and foreground changes to native code and the plugin manager. The
 * getters fall back from the main activity to the current activity to the Application, so callers
 * get a Context once init has run.
 */
package com.ly.core;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ly.core.jni.JSystem;
import com.ly.core.utils.AppInfoUtil;

import java.lang.ref.WeakReference;

/**
 * The SDK's start. The host app calls init with its Application; this creates SdkSystem and
 * SdkPluginManager and follows the activities: the current and the main one, and whether the app
 * is in the background.
 */
public class SdkManager {
    /**
     * Eagerly created singleton; every caller shares this one instance and its tracked state.
     */
    private static final SdkManager instance = new SdkManager();

    public static SdkManager getInstance() {
        return instance;
    }

    private Application application;
    private SdkSystem system;
    private SdkPluginManager pluginManager;

    /**
     * Weak references let destroyed activities be collected; the getters then return null instead
     * of a stale activity.
     */
    private WeakReference<Activity> currentActivity;
    private WeakReference<Activity> mainActivity;
    //已启动(onStart)的Activity数量
    private int startedActivityCount = 0;
    /**
     * Starts true so the very first onActivityStarted reports the app coming to the foreground.
     */
    public boolean isBackground = true;

    public void init(@NonNull Application application) {
        // Only the first call takes effect; later calls, even with a different Application, return
        // without creating objects or registering callbacks again.
        if (this.application != null) {
            return;
        }
        this.application = application;
        AppInfoUtil.init(application);
        system = new SdkSystem(this);
        pluginManager = new SdkPluginManager(this);
        pluginManager.init();
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
                // Set on create as well as on resume, so a new activity counts as current before
                // it reaches onResume.
                currentActivity = new WeakReference<>(activity);
                // The main check comes first, so an activity that matches both kinds reports only
                // the main scene.
                if (AppInfoUtil.isMainActivity(activity)) {
                    mainActivity = new WeakReference<>(activity);
                    JSystem.nativeOnEnterMainScene();
                } else if (AppInfoUtil.isLaunchActivity(activity)) {
                    JSystem.nativeOnEnterLaunchScene();
                }
            }

            @Override
            public void onActivityStarted(@NonNull Activity activity) {
                startedActivityCount++;
                // Example: moving from activity A to B starts B (count 2) before A stops (count
                // 1), so no background switch is reported in between.
                if (isBackground) {
                    isBackground = false;
                    JSystem.nativeOnBecameForeground();
                    pluginManager.onBecameForeground();
                }
            }

            @Override
            public void onActivityResumed(@NonNull Activity activity) {
                currentActivity = new WeakReference<>(activity);
            }

            @Override
            public void onActivityPaused(@NonNull Activity activity) {
            }

            @Override
            public void onActivityStopped(@NonNull Activity activity) {
                startedActivityCount--;
                // Resetting to 0 keeps extra stops, such as those for activities started before
                // the callbacks were registered, from driving the count negative.
                if (startedActivityCount <= 0 && !isBackground) {
                    startedActivityCount = 0;
                    isBackground = true;
                    JSystem.nativeOnBecameBackground();
                    pluginManager.onBecameBackground();
                }
            }

            @Override
            public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(@NonNull Activity activity) {
                // Clears only when the destroyed activity is still the current one, so a newer
                // current activity is kept.
                if (getCurrentActivity() == activity) {
                    currentActivity = null;
                }
                if (mainActivity != null && mainActivity.get() == activity) {
                    mainActivity = null;
                }
            }
        });
    }

    public SdkSystem getSystem() {
        return system;
    }

    public SdkPluginManager getPluginManager() {
        return pluginManager;
    }

    public Application getApplication() {
        return application;
    }

    public ClassLoader getAppClassLoader() {
        // Requires init; before it application is null.
        return application.getClassLoader();
    }

    public Activity getCurrentActivity() {
        return currentActivity == null ? null : currentActivity.get();
    }

    /**
     * Prefers the main activity while it is alive, otherwise the current one; null when neither is
     * tracked.
     */
    public Activity getMainOrCurrentActivity() {
        Activity activity = mainActivity == null ? null : mainActivity.get();
        return activity != null ? activity : getCurrentActivity();
    }

    public Context getCurrentActivityOrApplication() {
        Activity activity = getCurrentActivity();
        return activity != null ? activity : application;
    }

    public Context getMainOrCurrentActivityOrApplication() {
        Activity activity = getMainOrCurrentActivity();
        return activity != null ? activity : application;
    }
}
