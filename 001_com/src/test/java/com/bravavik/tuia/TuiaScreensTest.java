package com.bravavik.tuia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bravavik.android.FoxSDK;
import com.bravavik.android.R;
import com.bravavik.android.base.config.FoxBaseUrl;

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

/** The template screen opens with its layout on an ad from the stand-in exchange (the banner, splash, interstitial and reward screens: their own tests). */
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
    public void templateShowsTheAd() throws Exception {
        serve(3, false, 0);

        final TuiaTemplateAd[] template = new TuiaTemplateAd[1];
        new TuiaNativeAdLoader().loadTemplateAd(host, 3, new TuiaNativeAdLoader.TemplateAdListener() {
            @Override
            public void onAdLoad(TuiaTemplateAd templateAd) {
                template[0] = templateAd;
            }

            @Override
            public void onError(int code, String msg) {
                fail(code + " " + msg);
            }
        });
        await(() -> template[0] != null);
        content.addView(template[0].getAdView());
        assertEquals("title 3", ((TextView) template[0].getAdView().findViewById(R.id.tv_info_feed_title)).getText().toString());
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

    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }
}
