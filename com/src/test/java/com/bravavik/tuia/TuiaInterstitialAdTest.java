/*
 * Tests of TuiaInterstitialAd. A loaded ad is shown from the host activity in an activity chosen
 * by what the slot serves. A click there opens FoxActivity. Close finishes the activity and
 * reports onAdClosed. Load errors reach the listener with their code and message, whether they
 * come from a bad slot id, a server failure or an empty answer.
 */
package com.bravavik.tuia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.bravavik.android.R;
import com.bravavik.tuia.view.FoxActivity;
import com.bravavik.tuia.view.FoxTabScreenEoxActivity;
import com.bravavik.tuia.view.FoxTabScreenH5Activity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class TuiaInterstitialAdTest extends TuiaTestHost {

    /**
     * Waits for any one new event after loadAd, success or failure alike, by comparing against the
     * count taken just before; it does not check which event arrived.
     */
    private TuiaInterstitialAd load(int slotId) throws Exception {
        TuiaInterstitialAd ad = new TuiaInterstitialAd(host, slotId);
        ad.setAdListener(listener(TuiaInterstitialAd.AdListener.class));
        int before = events.size();
        ad.loadAd();
        await(() -> events.size() > before);
        return ad;
    }

    @Test
    public void videoIsPreloadedThenShownInTheEoxActivityWithClickAndClose() throws Exception {
        serve(4, 15, 0);
        TuiaInterstitialAd ad = load(4);
        assertTrue(ad.isAdReady());
        // A video ad is fetched, and a type 6 log is sent, before the load success is reported.
        assertHits("/video/4", "/log 6 expose 4");

        ad.showAd(host);
        FoxTabScreenEoxActivity eox = open(FoxTabScreenEoxActivity.class);
        assertEquals("title 4", ((TextView) eox.findViewById(R.id.title_text)).getText().toString());
        // The show sends the win notice and expose logs 2, 3 and 5.
        assertHits("/win slot=4&.*price=100", "/log 2 expose 4", "/log 3 expose 4", "/log 5 expose 4");

        eox.findViewById(R.id.bottom_re).performClick();
        open(FoxActivity.class);
        assertHits("/click slot=4&", "/log 4 click 4", "/log 10 click 4");
        eox.findViewById(R.id.close_button).performClick();
        assertTrue(eox.isFinishing());
        // onDestroy is called by hand; the test then expects a new activity built from the same
        // intent to finish at once.
        eox.onDestroy();
        assertTrue(Robolectric.buildActivity(FoxTabScreenEoxActivity.class, eox.getIntent()).setup().get().isFinishing());
        assertHits("/log 18 click 4");
        assertEvents("onAdLoadSuccess", "onAdShowSuccess", "onAdClicked", "onAdActivityOpened FoxActivity", "onAdClosed");
    }

    @Test
    public void slotStyle1ShowsTheLandingPageInTheH5ActivityAsAClick() throws Exception {
        serve(5, 0, 1);
        // With style 1, the show alone sends both the win and the click notice and raises
        // onAdClicked, with no tap.
        load(5).showAd(host);
        FoxTabScreenH5Activity h5 = open(FoxTabScreenH5Activity.class);
        assertHits("/win slot=5&.*price=100", "/click slot=5&");
        h5.findViewById(R.id.close_button).performClick();
        h5.onDestroy();
        assertTrue(Robolectric.buildActivity(FoxTabScreenH5Activity.class, h5.getIntent()).setup().get().isFinishing());
        assertEvents("onAdLoadSuccess", "onAdShowSuccess", "onAdClicked", "onAdClosed");
    }

    @Test
    public void loadErrorsReachTheListener() throws Exception {
        // Slot 6 is made to answer 503 busy. Slot 0 fails as an invalid param without a bid
        // request, and unserved slot 7 gives 1000 no ad, so only two /bid hits are seen.
        server.fail(6, 503, "busy");
        load(0);
        load(6);
        load(7);
        assertEvents("onAdLoadFail 1001 invalid param", "onAdLoadFail 503 busy", "onAdLoadFail 1000 no ad");
        assertEquals(2, server.hits("/bid").size());
    }
}
