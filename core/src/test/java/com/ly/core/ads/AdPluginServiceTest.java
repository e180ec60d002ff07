/*
 * Tests that AdPluginService sends each load to a new loader of the matching placement type and
 * wraps what the loader returns in core ad objects. setUp passes TestSdk through the manager's
 * private preInitSdk2, so the service gets its loaders the same way plugin discovery supplies
 * them. TestLoader records every loader the service creates in a static list. The test then
 * finishes each load by hand through that loader, and Loads keeps what each caller's listener
 * received.
 */
package com.ly.core.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import com.ly.core.SdkManager;
import com.ly.core.SdkPluginManager;
import com.ly.sdkplugin.BasePlugin;
import com.ly.sdkplugin.BaseSdk;
import com.ly.sdkplugin.ads.AdConstant;
import com.ly.sdkplugin.ads.AdError;
import com.ly.sdkplugin.ads.AdReqParam;
import com.ly.sdkplugin.ads.BaseAdLoader;
import com.ly.sdkplugin.ads.BaseAdpter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdPluginServiceTest {

    /**
     * Its plugin class list holds only TestLoader, so after setUp the service knows one loader
     * class, whose placement type is "test".
     */
    public static class TestSdk extends BaseSdk {
        @Override
        public List<Class<? extends BasePlugin>> getPluginClassList() {
            return List.of(TestLoader.class);
        }
    }

    /** Keeps each load's loader; the test answers through it. */
    public static class TestLoader extends BaseAdLoader {
        /**
         * Callers name this value in loadAd: "test" reaches this loader, while "reward" in
         * unknownPlacementTypeIsParamError gets no loader at all.
         */
        public static final String SdkPlacementType = "test";
        /**
         * Static because the service, not the test, creates the loaders. setUp clears it so that
         * index 0 is the first load of the current test.
         */
        static final List<TestLoader> loads = new ArrayList<>();

        @Override
        public void loadAd(Context context, int count, AdReqParam bean) {
            // Only records the loader; no load completes until the test calls onLoadSuccess or
            // onLoadFail on it.
            loads.add(this);
        }

        @Override
        public int getAdType() {
            return 3;
        }
    }

    /** An ad that shows itself on an Activity, as interstitials do. */
    public static class TestAdpter extends BaseAdpter {
        /**
         * Gets one entry per show that reaches the adapter. The first test expects a single entry
         * although BaseAd.show is called twice.
         */
        final List<Activity> shownOn = new ArrayList<>();

        @Override
        public boolean isValid() {
            return true;
        }

        @Override
        public void destroy() {
        }

        @Override
        public void show(Activity activity) {
            shownOn.add(activity);
            onShowSuccess();
        }
    }

    /**
     * Keeps the last result only: a listener that never failed keeps a null error, and one that
     * was never served keeps null ads.
     */
    static class Loads implements AdPluginService.AdLoadListener {
        List<BaseAd> ads;
        AdError error;

        public void onLoadSuccess(List<BaseAd> adList) { ads = adList; }
        public void onLoadFail(AdError e) { error = e; }
    }

    private final AdReqParam param = new AdReqParam("p1", 0, 0);
    private Activity activity;
    private AdPluginService service;

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The plugins reach the service as plugin discovery hands them on.
        SdkPluginManager manager = new SdkPluginManager(SdkManager.getInstance());
        manager.init();
        // preInitSdk2 is private, so it is called by reflection with a list holding only TestSdk.
        // The service it fills is then taken from the manager.
        Method preInitSdk2 = SdkPluginManager.class.getDeclaredMethod("preInitSdk2", List.class);
        preInitSdk2.setAccessible(true);
        preInitSdk2.invoke(manager, List.of(TestSdk.class));
        service = manager.getAdPluginService();
        TestLoader.loads.clear();
    }

    @Test
    public void loadsThroughOwnLoaderAndPassesEventsOn() {
        // first asks for 2 ads and second for 1. Each loadAd records its loader before returning,
        // so loads.get(0) belongs to first, and the two loads must get distinct loaders.
        Loads first = new Loads(), second = new Loads();
        service.loadAd(activity, "test", 2, param, first);
        service.loadAd(activity, "test", 1, param, second);
        TestLoader loader = TestLoader.loads.get(0);
        assertNotSame(loader, TestLoader.loads.get(1));
        // The assertion expects the loader to know the TestSdk it was created for.
        assertTrue(loader.getOwnSdk() instanceof TestSdk);

        TestAdpter adpter = new TestAdpter();
        // The plain adapter must come back as an ad of exactly class BaseAd, and the express
        // adapter as a TempExpressAd.
        loader.onLoadSuccess(List.of(adpter, new TempExpressAdTest.TestExpressAdpter()));
        // Failing the second loader must reach only second, leaving first's ads untouched and
        // second's ads null.
        TestLoader.loads.get(1).onLoadFail(AdConstant.AdLoadError_NoAd);
        assertSame(AdConstant.AdLoadError_NoAd, second.error);
        assertNull(second.ads);
        assertEquals(BaseAd.class, first.ads.get(0).getClass());
        assertTrue(first.ads.get(1) instanceof TempExpressAd);

        BaseAd ad = first.ads.get(0);
        TempExpressAdTest.Events events = new TempExpressAdTest.Events();
        ad.adListener = events;
        // Two shows must reach the adapter once and report one "show". Click, close and show
        // failure from the adapter still reach the listener afterwards, the last with
        // AdShowError's code, 2000.
        ad.show(activity);
        ad.show(activity);
        adpter.onClicked();
        adpter.onClosed();
        adpter.onShowFailed(AdConstant.AdShowError);
        assertEquals(List.of(activity), adpter.shownOn);
        assertEquals(List.of("show", "click", "close", "error 2000"), events.list);
    }

    @Test
    public void unknownPlacementTypeIsParamError() {
        Loads loads = new Loads();
        // No loader has placement type "reward", so the service answers with
        // AdLoadError_ParamError and creates no loader.
        service.loadAd(activity, "reward", 1, param, loads);
        assertSame(AdConstant.AdLoadError_ParamError, loads.error);
        assertTrue(TestLoader.loads.isEmpty());
    }
}
