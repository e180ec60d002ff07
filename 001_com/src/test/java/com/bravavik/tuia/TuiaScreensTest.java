package com.bravavik.tuia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravavik.android.FoxSDK;
import com.bravavik.android.R;
import com.bravavik.android.base.config.FoxBaseUrl;
import com.bravavik.tuia.view.FoxActivity;
import com.bravavik.tuia.view.FoxTabScreenEoxActivity;
import com.bravavik.tuia.view.FoxTabScreenH5Activity;
import com.bravavik.tuia.view.RewardVideoActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import stubs.adx.AdxServer;

/** Each Tuia screen opens with its layout on an ad from the stand-in exchange. */
@RunWith(RobolectricTestRunner.class)
public class TuiaScreensTest {
    private AdxServer server;
    private Activity host;
    private ViewGroup content;

    @Before
    public void setUp() throws Exception {
        server = AdxServer.start();
        FoxBaseUrl.setBaseUrl(server.url());
        FoxSDK.init(RuntimeEnvironment.getApplication(), "app-1");
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(15000, 0));
        host = Robolectric.buildActivity(Activity.class).setup().get();
        content = host.findViewById(android.R.id.content);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void bannerAndSplashShowTheAdAndAClickOpensItsLandingPage() throws Exception {
        serve(1, false, 0);
        serve(2, false, 0);

        TuiaBannerAd banner = new TuiaBannerAd(host, 1);
        banner.loadAd();
        await(banner::isAdReady);
        content.addView(banner.getAdView());
        assertNotNull(((ImageView) banner.getAdView().findViewById(R.id.fox_banner_image)).getDrawable());

        TuiaSplashAd splash = new TuiaSplashAd(host, 2);
        splash.loadAd();
        await(splash::isAdReady);
        FrameLayout splashContainer = new FrameLayout(host);
        content.addView(splashContainer);
        splash.showAd(splashContainer);
        assertEquals(View.VISIBLE, splashContainer.findViewById(R.id.iv_image).getVisibility());

        banner.getAdView().performClick();
        FoxActivity landing = open(FoxActivity.class);
        assertEquals(server.url() + "/landing?slot=1", shadowOf(landing.browserLayout.getWebView()).getLastLoadedUrl());
    }

    @Test
    public void interstitialOpensTheEoxOrTheH5ActivityBySlotStyle() throws Exception {
        serve(4, false, 0);
        serve(5, false, 1);

        TuiaInterstitialAd eoxAd = new TuiaInterstitialAd(host, 4);
        eoxAd.loadAd();
        await(eoxAd::isAdReady);
        eoxAd.showAd(host);
        FoxTabScreenEoxActivity eox = open(FoxTabScreenEoxActivity.class);
        assertEquals("title 4", ((TextView) eox.findViewById(R.id.title_text)).getText().toString());

        TuiaInterstitialAd h5Ad = new TuiaInterstitialAd(host, 5);
        h5Ad.loadAd();
        await(h5Ad::isAdReady);
        h5Ad.showAd(host);
        FoxTabScreenH5Activity h5 = open(FoxTabScreenH5Activity.class);
        assertEquals(1, ((ViewGroup) h5.findViewById(R.id.rl_fox)).getChildCount());
    }

    @Test
    public void rewardVideoOpensItsActivityOnThePreloadedVideo() throws Exception {
        serve(6, true, 0);

        TuiaRewardAd reward = new TuiaRewardAd(host, 6);
        reward.loadAd();
        await(reward::isAdReady);
        reward.showAd(host);
        RewardVideoActivity activity = open(RewardVideoActivity.class);
        assertNotNull(activity.findViewById(R.id.video_texture));
        assertEquals("title 6", ((TextView) activity.findViewById(R.id.title_text)).getText().toString());
    }

    private void serve(int slotId, boolean video, int slotStyle) throws Exception {
        AdxServer.Creative creative = new AdxServer.Creative();
        creative.title = "title " + slotId;
        creative.image = Files.readAllBytes(Paths.get("src/main/res/drawable/fox_icon_video.png"));
        if (video) {
            creative.video = new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'};
            creative.videoDuration = 15;
        }
        creative.slotStyle = slotStyle;
        creative.price = 100;
        server.put(slotId, creative);
    }

    private <T extends Activity> T open(Class<T> type) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }
}
