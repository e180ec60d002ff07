/*
 * Tests the splash ad: show loads a TuiaSplashAd for a slot, waits until it is ready and puts it
 * into a new FrameLayout inside the host's content view. Each test then clicks controls or
 * advances the main looper to drive the countdown, and checks the reports the server received and
 * the listener calls recorded. One test destroys the ad while its load is still in flight, to
 * check that the late response is dropped.
 */
package com.bravavik.tuia;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.FrameLayout;

import com.bravavik.android.R;
import com.bravavik.tuia.view.FoxActivity;

import org.junit.Test;

public class TuiaSplashAdTest extends TuiaTestHost {

    private TuiaSplashAd show(int slotId) throws Exception {
        TuiaSplashAd splash = new TuiaSplashAd(host, slotId);
        splash.setAdListener(listener(TuiaSplashAd.AdListener.class));
        splash.loadAd();
        await(splash::isAdReady);
        FrameLayout container = new FrameLayout(host);
        content.addView(container);
        splash.showAd(container);
        return splash;
    }

    @Test
    public void videoSplashCountsDownFromTheVideoLengthCappedAt30ThenSkips() throws Exception {
        // The video lasts 45 seconds, but the countdown is capped at 30: no skip is recorded after
        // 29 seconds, and onAdSkip follows within two more.
        serve(2, 45, 0);
        TuiaSplashAd splash = show(2);
        assertEquals(View.VISIBLE, splash.getAdView().findViewById(R.id.tv_video).getVisibility());
        assertHits("/video/2", "/log 6 expose 2", "/log 5 expose 2", "/log 2 expose 2", "/win slot=2&.*price=100");

        idleFor(29);
        assertHits("/log 7 expose 2");
        assertEvents("onAdLoadSuccess", "onAdShow");
        idleFor(2); // the ticks drift by a frame each under Robolectric
        assertEvents("onAdLoadSuccess", "onAdShow", "onAdSkip");
        assertHits("/log 8 expose 2");
    }

    @Test
    public void imageSplashSkipsOnItsControlAndAClickOpensTheLandingPageAndStopsTheCountdown() throws Exception {
        serve(3, 0, 0);
        TuiaSplashAd splash = show(3);
        View adView = splash.getAdView();
        assertEquals(View.VISIBLE, adView.findViewById(R.id.iv_image).getVisibility());
        assertHits("/log 3 expose 3", "/log 2 expose 3", "/win slot=3&");

        // time_button skips; a later click on the ad view opens FoxActivity, and idling 10 seconds
        // afterwards shows that the countdown adds no second onAdSkip.
        adView.findViewById(R.id.time_button).performClick();
        assertHits("/log 15 click 3");
        adView.performClick();
        open(FoxActivity.class);
        assertHits("/click slot=3&", "/log 10 click 3", "/log 4 click 3");
        idleFor(10);
        assertEvents("onAdLoadSuccess", "onAdShow", "onAdSkip", "onAdClicked", "onAdActivityOpened FoxActivity");
    }

    @Test
    public void anAdThatArrivesAfterDestroyIsDropped() throws Exception {
        serve(5, 0, 0);
        TuiaSplashAd splash = new TuiaSplashAd(host, 5);
        splash.setAdListener(listener(TuiaSplashAd.AdListener.class));
        splash.loadAd();
        splash.destroy();
        // Waits for the bid request to reach the server, then pumps the looper for about a second
        // of real time; no image fetch for slot 5 and no listener calls show that the response was
        // dropped after destroy.
        server.await("/bid", 1, 5000);
        for (int i = 0; i < 50; i++) {
            idleFor(0);
            Thread.sleep(20);
        }
        assertEquals(0, server.hits("/img/5").size());
        assertEvents();
    }

    @Test
    public void skippingStopsTheCountdownSoOnAdSkipComesOnce() throws Exception {
        serve(4, 0, 0);
        TuiaSplashAd splash = show(4);
        // After the skip, ten idle seconds must add no second onAdSkip from the countdown.
        splash.getAdView().findViewById(R.id.time_button).performClick();
        idleFor(10);
        assertEvents("onAdLoadSuccess", "onAdShow", "onAdSkip");
    }
}
