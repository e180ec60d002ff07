/*
 * Tests of TuiaBannerAd against the test host's server. Loading fetches the banner image.
 * Attaching the view reports the show, sends a win notice and sends expose logs. A click opens
 * FoxActivity on the landing URL and logs a click. The close button hides the view and logs again.
 * Two more cases check that a view taken before loading raises nothing until the ad arrives. They
 * also check that, without a listener, the show is still reported and removing the view destroys
 * the banner once and leaves its sibling in place.
 */
package com.bravavik.tuia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bravavik.android.R;
import com.bravavik.tuia.view.FoxActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class TuiaBannerAdTest extends TuiaTestHost {

    @Test
    public void bannerLoadsItsImageShowsOnAttachOpensTheLandingPageOnClickAndHidesOnClose() throws Exception {
        serve(1, 0, 0);
        TuiaBannerAd banner = new TuiaBannerAd(host, 1);
        banner.setAdListener(listener(TuiaBannerAd.AdListener.class));
        banner.loadAd();
        // Loading is asynchronous, so the test waits until isAdReady turns true.
        await(banner::isAdReady);
        View adView = banner.getAdView();
        assertNotNull(((ImageView) adView.findViewById(R.id.fox_banner_image)).getDrawable());
        assertEvents("onAdLoadSuccess");

        // Attaching the view to the content is what raises onAdShow; the ad only reports a load
        // before that point.
        content.addView(adView);
        assertEvents("onAdLoadSuccess", "onAdShow");
        // One show sends one win notice, priced at 100, and expose logs of types 2 and 3.
        assertHits("/win slot=1&.*price=100", "/log 2 expose 1", "/log 3 expose 1");

        adView.performClick();
        FoxActivity landing = open(FoxActivity.class);
        assertEquals(server.url() + "/landing?slot=1", shadowOf(landing.browserLayout.getWebView()).getLastLoadedUrl());
        landing.close();
        assertHits("/click slot=1&", "/log 4 click 1");

        // Close hides the view instead of removing it, sends a type 18 click log and ends the
        // listener's events with onAdClosed.
        adView.findViewById(R.id.fox_banner_close).performClick();
        assertEquals(View.GONE, adView.getVisibility());
        assertHits("/log 18 click 1");
        assertEvents("onAdLoadSuccess", "onAdShow", "onAdClicked", "onAdActivityOpened FoxActivity",
                "onAdActivityClosed FoxActivity", "onAdClosed");
    }

    @Test
    public void bannerViewTakenBeforeItsAdCameShowsNothingUntilThen() throws Exception {
        serve(3, 0, 0);
        TuiaBannerAd banner = new TuiaBannerAd(host, 3);
        banner.setAdListener(listener(TuiaBannerAd.AdListener.class));
        View adView = banner.getAdView();
        content.addView(adView);
        // A click before any ad has loaded must raise no event, so the only event afterwards is
        // the load success.
        adView.performClick();
        banner.loadAd();
        await(banner::isAdReady);
        assertEvents("onAdLoadSuccess");
    }

    @Test
    public void bannerWithoutAListenerReportsItsShowAndLeavesItsParentOnceWithoutDroppingASibling() throws Exception {
        serve(2, 0, 0);
        TuiaBannerAd banner = new TuiaBannerAd(host, 2);
        banner.loadAd();
        await(banner::isAdReady);
        View adView = banner.getAdView();
        FrameLayout frame = new FrameLayout(host);
        View sibling = new View(host);
        frame.addView(adView);
        frame.addView(sibling);
        content.addView(frame);
        assertHits("/win slot=2&.*price=100", "/log 2 expose 2", "/log 3 expose 2");

        // Removing the view from its parent destroys the banner. The sibling must stay as the only
        // child, and the destroy line, logged under LogUtils' tag, must appear exactly once.
        frame.removeView(adView);
        assertEquals(1, frame.getChildCount());
        assertSame(sibling, frame.getChildAt(0));
        assertEquals(1, ShadowLog.getLogsForTag("Tuia").stream().filter(l -> l.msg.equals("TuiaBannerAd: destroy")).count());
    }
}
