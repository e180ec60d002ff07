/*
 * Runs one full host session as a single Robolectric test, and through main also as a plain
 * program that exits with 0 only when that test passes. The steps keep a fixed order.
 * SdkManager.init and the main-activity list come before the engine calls. preInit must report
 * preInitFinish before init runs, and the property aliyun_deviceToken must exist before
 * initPermission. Ad results are appended to adEvents as they arrive. The end asserts on the
 * engine's events and on the first two ad entries.
 */
package com.ly.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.ViewGroup;

import com.bravavik.android.FoxSDK;
import com.bravavik.android.base.config.FoxBaseUrl;
import com.bravavik.tuia.TuiaBannerAd;
import com.ly.core.SdkManager;
import com.ly.core.ads.AdPluginService;
import com.ly.core.ads.BaseAd;
import com.ly.core.jni.JSystem;
import com.ly.core.utils.AppInfoUtil;
import com.ly.plugins.aa.gromore.BannerAdLoader;
import com.ly.sdkplugin.ads.AdError;
import com.ly.sdkplugin.ads.AdReqParam;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.TreeMap;
import java.util.function.BooleanSupplier;

import stubs.adx.AdxServer;
import stubs.engine.ShadowJSystem;

/**
 * The shortest host, run under Robolectric: the game's app starts the SDK, its engine (the engine
 * stand-in) makes its start calls, then it loads one GroMore banner through the core and one Tuia
 * banner from the stand-in ad exchange, and prints what came back.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleHost {

    public static void main(String[] args) {
        // Runs the run test, prints the stack trace of each failure, and exits with 1 when any
        // test failed.
        Result result = JUnitCore.runClasses(ExampleHost.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /**
     * Filled by the listener callbacks in the order they fire. The final checks expect the
     * BannerAdLoader load and show entries first.
     */
    private final List<String> adEvents = new ArrayList<>();

    @Test
    public void run() throws Exception {
        // The app: starts the SDK with its Application and names its main activity.
        Application app = RuntimeEnvironment.getApplication();
        SdkManager.getInstance().init(app);
        AppInfoUtil.setMainActivity(Collections.singletonList(GameActivity.class));
        Activity activity = Robolectric.buildActivity(GameActivity.class).setup().get();

        // The engine: its settings, then its start calls.
        ShadowJSystem.properties.put("AliyunDevice_appKey", "example-app-key");
        JSystem.preInit();
        await(() -> ShadowJSystem.events.contains("preInitFinish"));
        JSystem.init(true, true, true);
        await(() -> ShadowJSystem.properties.containsKey("aliyun_deviceToken"));
        // Idling after initPermission lets the permission request reach the activity before
        // getLastRequestedPermission reads it.
        JSystem.initPermission(1);
        idle();
        // The player answers the permission dialog.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Grants every permission requested. The answer goes through
        // GameActivity.onRequestPermissionsResult, which passes it to the plugin manager.
        int[] grants = new int[request.requestedPermissions.length];
        Arrays.fill(grants, PackageManager.PERMISSION_GRANTED);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, grants);
        System.out.println("permissions asked: " + Arrays.toString(request.requestedPermissions));

        // A GroMore banner through the core's AdPluginService.
        SdkManager.getInstance().getPluginManager().getAdPluginService().loadAd(activity, BannerAdLoader.SdkPlacementType, 1,
                new AdReqParam("example-banner@8.5", 640, 100), new AdPluginService.AdLoadListener() {
                    @Override
                    public void onLoadSuccess(List<BaseAd> adList) {
                        BaseAd ad = adList.get(0);
                        adEvents.add("gromore banner loaded, eCPM " + ad.getPreEcpm());
                        ad.adListener = new BaseAd.AdListener() {
                            @Override
                            public void onShowSuccess() {
                                adEvents.add("gromore banner shown");
                            }

                            @Override
                            public void onError(AdError error) {
                                adEvents.add("gromore banner error " + error);
                            }

                            @Override
                            public void onClicked() {
                                adEvents.add("gromore banner clicked");
                            }

                            @Override
                            public void onClosed() {
                                adEvents.add("gromore banner closed");
                            }
                        };
                        // show comes before the view is added. The final check expects "shown" to
                        // follow "loaded" directly in adEvents.
                        ad.show(activity);
                        activity.addContentView(ad.getAdView(), new ViewGroup.LayoutParams(640, 100));
                    }

                    @Override
                    public void onLoadFail(AdError error) {
                        adEvents.add("gromore banner failed " + error);
                    }
                });
        // Runs pending main-looper work, so the banner's callbacks fire before the exchange part
        // begins.
        idle();

        // A Tuia banner from the stand-in ad exchange.
        AdxServer exchange = AdxServer.start();
        // The finally block stops the exchange even when a wait or a load inside fails.
        try {
            // The base URL is set before FoxSDK.init, so the SDK's requests go to the local
            // exchange.
            FoxBaseUrl.setBaseUrl(exchange.url());
            FoxSDK.init(app, "example-app");
            AdxServer.Creative creative = new AdxServer.Creative();
            creative.title = "Example creative";
            // A relative path, so it resolves only when the working directory sits beside the com
            // module.
            creative.image = Files.readAllBytes(Paths.get("../com/src/main/res/drawable/fox_icon_video.png"));
            creative.price = 120;
            // Stored under id 7, the same id the TuiaBannerAd below is built with.
            exchange.put(7, creative);
            TuiaBannerAd tuiaBanner = new TuiaBannerAd(activity, 7);
            tuiaBanner.setAdListener(new TuiaBannerAd.AdListener() {
                @Override
                public void onAdLoadSuccess() {
                    adEvents.add("tuia banner loaded, eCPM " + tuiaBanner.getECPM());
                    // The view is added only after a successful load, since getAdView is read
                    // inside this callback.
                    activity.addContentView(tuiaBanner.getAdView(), new ViewGroup.LayoutParams(640, 100));
                }

                @Override
                public void onAdLoadFail(int code, String msg) {
                    adEvents.add("tuia banner failed " + code + " " + msg);
                }

                @Override
                public void onAdShow() {
                    adEvents.add("tuia banner shown");
                }

                @Override
                public void onAdClicked() {
                    adEvents.add("tuia banner clicked");
                }

                @Override
                public void onAdActivityOpened(Activity opened) {
                }

                @Override
                public void onAdActivityClosed(Activity closed) {
                }

                @Override
                public void onAdClosed() {
                    adEvents.add("tuia banner closed");
                }
            });
            tuiaBanner.loadAd();
            // Waits for the show, then for at least one hit on /log at the exchange before reading
            // the hit counts.
            await(() -> adEvents.contains("tuia banner shown"));
            exchange.await("/log", 1, 5000);
            System.out.println("ad exchange received: bid " + exchange.hits("/bid").size() + ", reports " + exchange.hits("/log").size());
        } finally {
            exchange.stop();
        }

        // TreeMap sorts the properties by key, so the printed map has a stable order.
        System.out.println("engine properties: " + new TreeMap<>(ShadowJSystem.properties));
        System.out.println("engine events: " + ShadowJSystem.events);
        System.out.println("ads: " + adEvents);

        // Checks that each event is present but not their order.
        assertTrue(ShadowJSystem.events.containsAll(Arrays.asList("mainScene", "foreground", "deviceIdentifierInited",
                "preInitFinish", "initFinish", "initPermissionFinish")));
        // subList(0, 2) throws when fewer than two ad entries arrived. The later TuiaBannerAd
        // entries are checked only with contains, because their position can vary.
        assertEquals(Arrays.asList("gromore banner loaded, eCPM 8", "gromore banner shown"), adEvents.subList(0, 2));
        assertTrue(adEvents.contains("tuia banner shown"));
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    // Runs the main looper until the condition holds, for work that answers from other threads.
    private static void await(BooleanSupplier done) throws InterruptedException {
        // At most 500 rounds of idle plus a 10 ms sleep, about five seconds. The idle and check
        // after the loop let a condition met in the last round still pass, and otherwise fail with
        // "timed out".
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            idle();
            Thread.sleep(10);
        }
        idle();
        assertTrue("timed out", done.getAsBoolean());
    }
}
