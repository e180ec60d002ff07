package com.ly.plugins.aa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ly.core.SdkManager;
import com.ly.core.ads.AdPluginService;
import com.ly.core.ads.AdRenderListener;
import com.ly.core.ads.BaseAd;
import com.ly.core.ads.TempExpressAd;
import com.ly.core.jni.JSystem;
import com.ly.core.utils.AppInfoUtil;
import com.ly.plugins.aa.gromore.BannerAd;
import com.ly.plugins.aa.gromore.BannerAdLoader;
import com.ly.plugins.aa.gromore.InterstitialAdLoader;
import com.ly.plugins.aa.gromore.InterstitialFullAdLoader;
import com.ly.plugins.aa.gromore.InterstitialVideoAdLoader;
import com.ly.plugins.aa.gromore.NativeExpressAd;
import com.ly.plugins.aa.gromore.NativeExpressAdLoader;
import com.ly.sdkplugin.ads.AdError;
import com.ly.sdkplugin.ads.AdReqParam;
import com.ly.sdkplugin.ads.BaseNativeExpressAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The GroMore plugin's loaders, reached through the core's AdPluginService, on the GroMore SDK
 * stand-in (its request rules are in stubs' GMAdBase).
 */
@RunWith(RobolectricTestRunner.class)
public class GromoreAdsTest {
    /**
     * An empty Activity that start registers as the main Activity and builds.
     */
    public static class GameActivity extends Activity {
    }

    private Activity activity;
    private final List<String> events = new ArrayList<>();
    /**
     * ads and loadError are reset by load, and the callback sets one of them.
     */
    private List<BaseAd> ads;
    private AdError loadError;

    /**
     * Shared by every loaded ad; each call is recorded in the order it arrives.
     */
    private final BaseAd.AdListener adListener = new BaseAd.AdListener() {
        @Override
        public void onShowSuccess() {
            events.add("show");
        }

        @Override
        public void onError(AdError error) {
            events.add("error " + error.getCode());
        }

        @Override
        public void onClicked() {
            events.add("click");
        }

        @Override
        public void onClosed() {
            events.add("close");
        }
    };

    @Before
    public void start() {
        SdkManager.getInstance().init(RuntimeEnvironment.getApplication());
        AppInfoUtil.setMainActivity(Collections.singletonList(GameActivity.class));
        activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        // The engine's pre-init scans the app for com.ly.plugins sdks and hands their loaders on.
        JSystem.preInit();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Resetting first means a result left over from an earlier call, e.g. in the loop of
     * loadFailuresPassTheSdkErrorOn, cannot pass the next assertion; idling afterwards lets the
     * main-thread callback run before load returns.
     */
    private void load(String placementType, int count, AdReqParam param) {
        ads = null;
        loadError = null;
        SdkManager.getInstance().getPluginManager().getAdPluginService().loadAd(activity, placementType, count, param,
                new AdPluginService.AdLoadListener() {
                    @Override
                    public void onLoadSuccess(List<BaseAd> adList) {
                        ads = adList;
                        for (BaseAd ad : adList) {
                            // Set right after the load, so events holds only what the ad does from
                            // then on.
                            ad.adListener = adListener;
                        }
                    }

                    @Override
                    public void onLoadFail(AdError error) {
                        loadError = error;
                    }
                });
        ShadowLooper.idleMainLooper();
    }

    // Puts the ad's view on the screen, clicks it and takes it away again.
    private void showClickClose(View view) {
        // Adding the view to the screen gives show, performClick gives click and removing it gives
        // close, in that order.
        activity.addContentView(view, new ViewGroup.LayoutParams(300, 100));
        view.performClick();
        ((ViewGroup) view.getParent()).removeView(view);
        assertEquals(Arrays.asList("show", "click", "close"), events);
    }

    private void interstitialShows(String placementType) {
        // "@7.9" yields getPreEcpm 7; show opens a dialog, and clicking its first content child
        // and then dismissing it gives show, click and close.
        load(placementType, 1, new AdReqParam("unit@7.9", 0, 0));
        BaseAd ad = ads.get(0);
        assertEquals(7, ad.getPreEcpm());
        ad.show(activity);
        ShadowLooper.idleMainLooper();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0).performClick();
        dialog.dismiss();
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("show", "click", "close"), events);
    }

    @Test
    public void interstitialShowsOnTheActivity() {
        interstitialShows(InterstitialAdLoader.SdkPlacementType);
    }

    @Test
    public void fullScreenInterstitialShowsOnTheActivity() {
        interstitialShows(InterstitialFullAdLoader.SdkPlacementType);
    }

    @Test
    public void videoInterstitialShowsOnTheActivity() {
        interstitialShows(InterstitialVideoAdLoader.SdkPlacementType);
    }

    @Test
    public void bannerWithASizeComesAsAView() {
        // With a 640x100 size the adapter is a BannerAd that shows as a view; the next test, with
        // size 0x0, gets a native adapter instead.
        load(BannerAdLoader.SdkPlacementType, 1, new AdReqParam("unit@12.9", 640, 100));
        BaseAd ad = ads.get(0);
        assertTrue(ad.adpter instanceof BannerAd);
        assertEquals(12, ad.getPreEcpm());
        ad.show(activity);
        showClickClose(ad.getAdView());
    }

    @Test
    public void bannerWithoutASizeComesAsNativeInfo() {
        load(BannerAdLoader.SdkPlacementType, 1, new AdReqParam("unit", 0, 0));
        BaseAd ad = ads.get(0);
        // Without a size the banner comes as native data titled "unit #1", and its view is a
        // FrameLayout.
        assertEquals("unit #1", ((BaseNativeExpressAdapter) ad.adpter).getTitle());
        ad.show(activity);
        assertTrue(ad.getAdView() instanceof FrameLayout);
    }

    @Test
    public void nativeWithASizeIsExpressAndRendersUpToThreeAds() {
        final List<String> renders = new ArrayList<>();
        // Five ads are asked for at 300x200, but only three come back; the render listener is set
        // before render, so its single "rendered" is caught, and removing the container gives
        // close.
        load(NativeExpressAdLoader.SdkPlacementType, 5, new AdReqParam("feed", 300, 200));
        assertEquals(3, ads.size());
        TempExpressAd ad = (TempExpressAd) ads.get(0);
        FrameLayout container = new FrameLayout(activity);
        activity.addContentView(container, new ViewGroup.LayoutParams(600, 400));
        ad.registerView(container);
        ad.adRenderListener = new AdRenderListener() {
            @Override
            public void onRenderSuccess() {
                renders.add("rendered");
            }

            @Override
            public void onRenderFail(AdError err) {
                renders.add("render failed " + err.getCode());
            }
        };
        ad.show(activity);
        ad.render(activity);
        assertEquals(Collections.singletonList("rendered"), renders);
        ad.expressAdView.performClick();
        ((ViewGroup) container.getParent()).removeView(container);
        assertEquals(Arrays.asList("show", "click", "close"), events);
    }

    @Test
    public void nativeWithoutASizeGivesAtLeastOneDataAd() {
        // A count of 0 without a size still returns one data ad, titled "feed #1".
        load(NativeExpressAdLoader.SdkPlacementType, 0, new AdReqParam("feed", 0, 0));
        assertEquals(1, ads.size());
        BaseAd ad = ads.get(0);
        assertEquals("feed #1", ((NativeExpressAd) ad.adpter).getTitle());
        ad.show(activity);
        showClickClose(ad.getAdView());
    }

    @Test
    public void loadFailuresPassTheSdkErrorOn() {
        // An empty unit id fails in each of the five types with code 1000, carrying the SDK's code
        // 40001 and its message.
        for (String type : Arrays.asList(BannerAdLoader.SdkPlacementType, InterstitialAdLoader.SdkPlacementType,
                InterstitialFullAdLoader.SdkPlacementType, InterstitialVideoAdLoader.SdkPlacementType,
                NativeExpressAdLoader.SdkPlacementType)) {
            load(type, 1, new AdReqParam("", 0, 0));
            assertEquals(type, 1000, loadError.getCode());
            assertEquals(type, 40001, loadError.getSdkCode());
            assertEquals(type, "ad unit id is empty", loadError.getSdkMsg());
        }
        // An empty answer to a native request is no ad, not an empty success.
        load(NativeExpressAdLoader.SdkPlacementType, 2, new AdReqParam("nofill-feed", 0, 0));
        // "nofill-feed" gets no ads back, which load reports as a failure with code 1001.
        assertEquals(1001, loadError.getCode());
    }
}
