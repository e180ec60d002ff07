package com.bravavik.tuia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;

import com.bravavik.android.R;
import com.bravavik.tuia.view.FoxActivity;

import org.junit.Test;

public class TuiaBannerAdTest extends TuiaTestHost {

    @Test
    public void bannerLoadsItsImageShowsOnAttachOpensTheLandingPageOnClickAndHidesOnClose() throws Exception {
        serve(1, 0, 0);
        TuiaBannerAd banner = new TuiaBannerAd(host, 1);
        banner.setAdListener(listener(TuiaBannerAd.AdListener.class));
        banner.loadAd();
        await(banner::isAdReady);
        View adView = banner.getAdView();
        assertNotNull(((ImageView) adView.findViewById(R.id.fox_banner_image)).getDrawable());
        assertEvents("onAdLoadSuccess");

        content.addView(adView);
        assertEvents("onAdLoadSuccess", "onAdShow");
        assertHits("/win slot=1&.*price=100", "/log 2 expose 1", "/log 3 expose 1");

        adView.performClick();
        FoxActivity landing = open(FoxActivity.class);
        assertEquals(server.url() + "/landing?slot=1", shadowOf(landing.browserLayout.getWebView()).getLastLoadedUrl());
        landing.close();
        assertHits("/click slot=1&", "/log 4 click 1");

        adView.findViewById(R.id.fox_banner_close).performClick();
        assertEquals(View.GONE, adView.getVisibility());
        assertHits("/log 18 click 1");
        assertEvents("onAdLoadSuccess", "onAdShow", "onAdClicked", "onAdActivityOpened FoxActivity",
                "onAdActivityClosed FoxActivity", "onAdClosed");
    }
}
