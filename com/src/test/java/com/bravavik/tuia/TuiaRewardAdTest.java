/*
 * Exercises the reward-video ad end to end: each test serves a creative for one slot, loads it
 * with TuiaRewardAd, waits until it is ready, shows it and then drives the RewardVideoActivity it
 * starts by advancing the main looper clock. Assertions check both the reports the server
 * received, through assertHits, and the exact sequence of calls the proxied listener recorded,
 * through assertEvents. showAd must come before open, because open takes the next Activity start
 * the application recorded.
 */
package com.bravavik.tuia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.bravavik.android.R;
import com.bravavik.tuia.view.RewardVideoActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;

public class TuiaRewardAdTest extends TuiaTestHost {

    @Test
    public void rewardVideoCountsDownToTheRewardAsksBeforeLeavingAndClosesFromTheEndCard() throws Exception {
        // A 15-second video for slot 8 makes the countdown text start at "15".
        serve(8, 15, 0);
        TuiaRewardAd ad = new TuiaRewardAd(host, 8);
        ad.setAdListener(listener(TuiaRewardAd.AdListener.class));
        ad.loadAd();
        await(ad::isAdReady);
        assertHits("/video/8", "/log 6 expose 8");

        ad.showAd(host);
        RewardVideoActivity activity = open(RewardVideoActivity.class);
        // Runs the queued main-thread work without moving the clock, so the first tick has set the
        // text before it is read.
        idleFor(0);
        TextView time = activity.findViewById(R.id.time_text);
        assertEquals("15", time.getText().toString());
        assertEquals("title 8", ((TextView) activity.findViewById(R.id.title_text)).getText().toString());
        assertHits("/log 5 expose 8", "/log 2 expose 8", "/log 7 expose 8", "/log 3 expose 8", "/win slot=8&.*price=100");

        // Five seconds in, jump_text opens the reJump panel; the next lines check that the
        // countdown text stays frozen while the panel is up.
        idleFor(5);
        activity.findViewById(R.id.jump_text).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.reJump).getVisibility());
        String paused = time.getText().toString();
        idleFor(3);
        assertEquals(paused, time.getText().toString());
        // tvRight hides the panel and resumes the countdown; idling the remaining seconds plus one
        // (e.g. "10" left gives 11) lets it reach zero, which shows gift_image.
        activity.findViewById(R.id.tvRight).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.reJump).getVisibility());
        idleFor(Integer.parseInt(paused) + 1);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.gift_image).getVisibility());

        // With the reward earned, jump and then tvLeft lead to the reTargetDialog end card, whose
        // close_image stays invisible after 2 seconds and shows after 3.
        activity.findViewById(R.id.jump_text).performClick();
        activity.findViewById(R.id.tvLeft).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.reTargetDialog).getVisibility());
        idleFor(2);
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.close_image).getVisibility());
        idleFor(1);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.close_image).getVisibility());
        activity.findViewById(R.id.close_image).performClick();
        assertTrue(activity.isFinishing());
        // onDestroy is called by hand; a second RewardVideoActivity built from the same intent
        // must then finish straight away.
        activity.onDestroy();
        assertTrue(Robolectric.buildActivity(RewardVideoActivity.class, activity.getIntent()).setup().get().isFinishing());
        assertHits("/log 15 click 8", "/log 16 expose 8", "/log 18 click 8");
        // onAdReward sits between the two clicks and onAdClosed comes last.
        assertEvents("onAdLoadSuccess", "onAdActivityOpened RewardVideoActivity", "onAdShowSuccess RewardVideoActivity",
                "onAdClicked", "onAdReward", "onAdClicked", "onAdClosed RewardVideoActivity");
    }

    @Test
    public void anAdThatIsNotAVideoShowsToo() throws Exception {
        // videoSeconds 0 serves only the image, yet the activity must still open and report show
        // success.
        serve(10, 0, 0);
        TuiaRewardAd ad = new TuiaRewardAd(host, 10);
        ad.setAdListener(listener(TuiaRewardAd.AdListener.class));
        ad.loadAd();
        await(ad::isAdReady);
        ad.showAd(host);
        open(RewardVideoActivity.class);
        assertEvents("onAdLoadSuccess", "onAdActivityOpened RewardVideoActivity", "onAdShowSuccess RewardVideoActivity");
    }

    @Test
    public void videoThatEndsBeforeTheLastTickStillGivesTheRewardOnce() throws Exception {
        serve(9, 8, 0);
        // The player reports 7900 ms, 100 ms short of the advertised 8 seconds, so playback ends
        // before the countdown's last tick; the end card must still show and onAdReward must
        // appear once.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(7900, 0));
        TuiaRewardAd ad = new TuiaRewardAd(host, 9);
        ad.setAdListener(listener(TuiaRewardAd.AdListener.class));
        ad.loadAd();
        await(ad::isAdReady);
        ad.showAd(host);
        RewardVideoActivity activity = open(RewardVideoActivity.class);
        idleFor(10);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.reTargetDialog).getVisibility());
        assertHits("/log 8 expose 9");
        assertEvents("onAdLoadSuccess", "onAdActivityOpened RewardVideoActivity", "onAdShowSuccess RewardVideoActivity",
                "onAdReward");
    }
}
