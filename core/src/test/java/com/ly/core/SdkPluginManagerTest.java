/*
 * Exercises SdkPluginManager after JSystem.preInit. preInit must call the test plugin SDK with the
 * Application and route ad loads to its loader. JSystem.initPermission must ask the main activity
 * for a permission set that engine properties can trim, then report "initPermissionFinish" to the
 * engine exactly once. The finish comes from the first of these: the activity's permission result,
 * the location, Wi-Fi state and audio permissions being granted, or a 10 s timeout. The @Before
 * step starts the SDK, shows the main activity and runs preInit, so every test begins with an
 * activity to ask.
 */
package com.ly.core;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.Manifest.permission.ACCESS_WIFI_STATE;
import static android.Manifest.permission.READ_PHONE_STATE;
import static android.Manifest.permission.RECORD_AUDIO;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;

import com.ly.core.ads.AdPluginService;
import com.ly.core.ads.BaseAd;
import com.ly.core.jni.JSystem;
import com.ly.core.utils.AppInfoUtil;
import com.ly.plugins.test.TestPluginSdk;
import com.ly.sdkplugin.ads.AdConstant;
import com.ly.sdkplugin.ads.AdError;
import com.ly.sdkplugin.ads.AdReqParam;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import stubs.engine.ShadowJSystem;

@RunWith(RobolectricTestRunner.class)
public class SdkPluginManagerTest {
    // The game's main activity hands the permission result on, as a host does.
    public static class GameActivity extends Activity {
        /**
         * Forwards the platform's permission result to the plugin manager;
         * permissionsFinishOnceOnResult depends on this path.
         */
        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            SdkManager.getInstance().getPluginManager().onRequestPermissionsResult(this, requestCode, permissions, grantResults);
        }
    }

    private Application app;
    private ActivityController<GameActivity> controller;
    private GameActivity activity;

    @Before
    public void start() throws Exception {
        TestSdk.start();
        app = RuntimeEnvironment.getApplication();
        AppInfoUtil.setMainActivity(Collections.singletonList(GameActivity.class));
        controller = Robolectric.buildActivity(GameActivity.class).setup();
        activity = controller.get();
        // Idling the main looper lets the work preInit queued there run before each test.
        JSystem.preInit();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void preInitFindsSdkAndHandsItsLoaderToAdService() {
        assertSame(app, TestPluginSdk.preInitContext);
        AdError[] error = new AdError[1];
        SdkManager.getInstance().getPluginManager().getAdPluginService().loadAd(activity, TestPluginSdk.Loader.SdkPlacementType, 1,
                new AdReqParam("p", 0, 0), new AdPluginService.AdLoadListener() {
                    @Override
                    public void onLoadSuccess(List<BaseAd> adList) {
                    }

                    @Override
                    public void onLoadFail(AdError e) {
                        error[0] = e;
                    }
                });
        // The test loader has no ad, so a load that reaches it ends in that exact AdLoadError_NoAd
        // instance.
        assertSame(AdConstant.AdLoadError_NoAd, error[0]);
    }

    @Test
    public void permissionsFinishOnceOnResult() {
        requestAndAssert(READ_PHONE_STATE, ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION, ACCESS_WIFI_STATE, RECORD_AUDIO);
        // Even an empty result ends the wait. The 10 s that follow must not bring a second finish
        // from the timeout.
        activity.onRequestPermissionsResult(9000, new String[0], new int[0]);
        assertEquals(1, finishes());
        idle(10000);
        assertEquals(1, finishes());
    }

    @Test
    public void permissionsDroppedByPropertyAndFinishAfterTimeout() {
        // Setting these properties to "0" drops the Wi-Fi state permission and both location
        // permissions, leaving READ_PHONE_STATE and RECORD_AUDIO.
        ShadowJSystem.properties.put("APP_enableWifiState", "0");
        ShadowJSystem.properties.put("APP_enableLocation", "0");
        requestAndAssert(READ_PHONE_STATE, RECORD_AUDIO);
        // With no result and no grants, the finish comes at 10 s: none at 9990 ms, then one 10 ms
        // later.
        idle(9990);
        assertEquals(0, finishes());
        idle(10);
        assertEquals(1, finishes());
    }

    @Test
    public void permissionsFinishWhenAllGranted() {
        requestAndAssert(READ_PHONE_STATE, ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION, ACCESS_WIFI_STATE, RECORD_AUDIO);
        idle(1);
        assertEquals(0, finishes());
        // READ_PHONE_STATE stays ungranted, yet the wait ends within 1 s of these four being
        // granted.
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION, ACCESS_WIFI_STATE, RECORD_AUDIO);
        idle(1000);
        assertEquals(1, finishes());
    }

    @Test
    public void permissionRequestWaitsForAnActivity() {
        // With no activity, the request waits: nothing finishes in 500 ms. A new activity is asked
        // for the full set within 100 ms of being shown.
        controller.pause().stop().destroy();
        JSystem.initPermission(1);
        idle(500);
        assertEquals(0, finishes());
        activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        idle(100);
        assertArrayEquals(new String[]{READ_PHONE_STATE, ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION, ACCESS_WIFI_STATE, RECORD_AUDIO},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
    }

    /**
     * Starts the permission step and checks the exact, ordered list the current activity was asked
     * for.
     */
    private void requestAndAssert(String... expected) {
        JSystem.initPermission(1);
        assertArrayEquals(expected, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
    }

    private static void idle(long millis) {
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
    }

    /**
     * Counts the finish events the engine shadow recorded, so a second report shows as 2.
     */
    private static long finishes() {
        return ShadowJSystem.events.stream().filter("initPermissionFinish"::equals).count();
    }
}
