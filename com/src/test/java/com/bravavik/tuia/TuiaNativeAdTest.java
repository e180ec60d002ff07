/*
 * Tests the feed ads that TuiaNativeAdLoader yields. A TuiaNativeAd carries the bid's fields,
 * opens its landing page or downloads an app on click, passes messages to the open page, and sends
 * win and log reports. A TuiaTemplateAd builds its own view, which reports show, click and close.
 * It destroys itself once when removed, fails when its image cannot load and, for video, plays
 * with its controls and voice. loadNative and loadTemplate wait for the loader's callback and
 * record results in the events list, which the assertions compare in order.
 */
package com.bravavik.tuia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bravavik.android.R;
import com.bravavik.tuia.view.FoxActivity;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWebView;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Feed ads and their reports through AdxReporter. */
public class TuiaNativeAdTest extends TuiaTestHost {
    /**
     * Declared in this class, so every listener here records into this list; the load helpers stop
     * waiting as soon as it is non-empty.
     */
    private final List<String> events = new ArrayList<>();

    @Test
    public void nativeAdCarriesTheBidAndAClickOpensItsLandingPage() throws Exception {
        // Setting content makes the served ad carry a description, which getDescription must
        // return unchanged.
        serve(7, 0, 0).content = "content 7";
        TuiaNativeAdLoader loader = new TuiaNativeAdLoader();
        loader.setUserId("user-1");
        TuiaNativeAd ad = loadNative(loader, 7);

        // The JSON body of the first bid request must carry the loader's user id and infoType 1.
        JsonObject request = JsonParser.parseString(server.hits("/bid").get(0).body).getAsJsonObject();
        assertEquals("user-1", request.get("userId").getAsString());
        assertEquals(1, request.get("infoType").getAsInt());
        assertEquals("title 7", ad.getTitle());
        assertEquals("content 7", ad.getDescription());
        assertEquals(server.url() + "/img/7", ad.getImageUrl());
        assertEquals(100, ad.getECPM());
        assertFalse(ad.isVideo());

        ad.setAdListener(new TuiaNativeAd.AdListener() {
            @Override
            public void onAdActivityOpened(Activity activity) {
                events.add("opened");
            }

            @Override
            public void onAdActivityClosed(Activity activity, String data) {
                events.add("closed " + data);
            }
        });
        ad.clickAd(host);
        FoxActivity landing = open(FoxActivity.class);
        ShadowWebView page = shadowOf(landing.browserLayout.getWebView());
        assertEquals(server.url() + "/landing?slot=7", page.getLastLoadedUrl());
        // sendMessage reaches the open landing page as a javascript: URL that calls
        // sdkPlayVideoCallBack with the number and the quoted text.
        ad.sendMessage(2, "played");
        assertEquals("javascript:sdkPlayVideoCallBack(2,\"played\")", page.getLastLoadedUrl());
        // Back finishes the landing page, and the closed callback receives null data.
        landing.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(landing.isFinishing());
        assertEquals(List.of("opened", "closed null"), events);
    }

    @Test
    public void clickOnAnAppLinkDownloadsTheAppIntoTheInstaller() throws Exception {
        // serveApp returns the bytes it serves as the app, so the download can be compared byte
        // for byte.
        byte[] apk = serveApp(8).app;
        TuiaNativeAd ad = loadNative(new TuiaNativeAdLoader(), 8);
        assertTrue(ad.isDownloadApp());
        ad.clickAd(host);
        // The click ends by starting an installer intent whose data path points at the downloaded
        // file.
        Intent installer = awaitStarted();
        assertEquals("application/vnd.android.package-archive", installer.getType());
        assertArrayEquals(apk, Files.readAllBytes(Paths.get(installer.getData().getPath())));
    }

    @Test
    public void winLogActionAndBidUrlReportsReachTheExchange() throws Exception {
        serve(9, 0, 0);
        TuiaNativeAd ad = loadNative(new TuiaNativeAdLoader(), 9);
        // The request tid ties the win log and the win notice to this bid.
        String tid = ad.foxADXADBean.getRequestTid();

        // setWinPrice sends a location 19 log with the winning network name, the price and the bid
        // request id.
        ad.setWinPrice("gromore", 80);
        JsonObject win = awaitLog("location", "19");
        assertEquals(80, win.get("win_price").getAsInt());
        assertEquals("gromore", win.get("adn").getAsString());
        assertEquals(tid, win.get("bid_request_id").getAsString());

        ad.reportExposure("2");
        assertEquals("expose", awaitLog("location", "2").get("sign_type").getAsString());

        // The win notice carries the price given to setWinPrice, 80.
        ad.doResponseExposure();
        assertEquals("slot=9&tid=" + tid + "&price=80", server.await("/win", 1, 5000).get(0).query);
    }

    @Test
    public void imageTemplateLoadsOnceItsImageCameThenShowsReportsClicksAndCloses() throws Exception {
        serve(3, 0, 0);
        TuiaTemplateAd ad = loadTemplate(3);
        View view = ad.getAdView();
        // A template is handed over only after its image has loaded, so the image view already
        // holds a bitmap.
        assertTrue(((ImageView) view.findViewById(R.id.iv_image_view)).getDrawable() instanceof BitmapDrawable);
        assertEquals("title 3", ((TextView) view.findViewById(R.id.tv_info_feed_title)).getText().toString());

        content.addView(view);
        // Attaching the view sends exactly one win notice, then a location 3 log.
        assertEquals(1, server.await("/win", 1, 5000).size());
        awaitLog("location", "3");
        view.performClick();
        // Two taps raise two click events but only one click notice; the second wait, with a 300
        // ms timeout, still finds one.
        view.performClick();
        // The landing page opens with from set to 5.
        assertEquals(5, open(FoxActivity.class).from);
        server.await("/click", 1, 5000);
        assertEquals(1, server.await("/click", 2, 300).size());
        view.findViewById(R.id.adClose).performClick();
        assertEquals(View.GONE, view.getVisibility());
        // Close hides the view and sends a location 18 log signed as a click; the page event comes
        // once, after both clicks.
        assertEquals("click", awaitLog("location", "18").get("sign_type").getAsString());
        assertEquals(List.of("load", "show", "click", "click", "page", "close"), events);
    }

    @Test
    public void templateTakenOutOfItsParentIsDestroyedOnceWithoutDroppingASibling() throws Exception {
        serve(5, 0, 0);
        View view = loadTemplate(5).getAdView();
        FrameLayout frame = new FrameLayout(host);
        View sibling = new View(host);
        frame.addView(view);
        frame.addView(sibling);
        content.addView(frame);

        // As for the banner, removal destroys the template exactly once and leaves the sibling as
        // the only child.
        frame.removeView(view);
        assertEquals(1, frame.getChildCount());
        assertSame(sibling, frame.getChildAt(0));
        assertEquals(1, ShadowLog.getLogsForTag("Tuia").stream().filter(l -> l.msg.equals("TuiaTemplateAd: destroy")).count());
    }

    @Test
    public void templateWhoseImageDoesNotLoadFails() throws Exception {
        // With no image served, loading fails with code -3 and onAdLoad never runs, so
        // loadTemplate returns null.
        serve(4, 0, 0).image = null;
        assertNull(loadTemplate(4));
        assertEquals(List.of("error -3"), events);
    }

    @Test
    public void videoTemplatePlaysWhenShownWithItsControlsAndVoice() throws Exception {
        serve(10, 15, 0);
        TuiaTemplateAd ad = loadTemplate(10);
        View view = ad.getAdView();
        View control = view.findViewById(R.id.play_controller);
        View cover = view.findViewById(R.id.cover_image);
        content.addView(view);
        // With autoplay on by default, attaching the view hides the cover at once, and logs 5 and
        // 7 follow.
        assertEquals(View.GONE, cover.getVisibility());
        awaitLog("location", "5");
        awaitLog("location", "7");

        // The first tap leaves the control visible and brings the cover back; the second tap hides
        // the control.
        control.performClick();
        assertEquals(View.VISIBLE, control.getVisibility());
        assertEquals(View.VISIBLE, cover.getVisibility());
        control.performClick();
        assertEquals(View.GONE, control.getVisibility());

        TextView voice = view.findViewById(R.id.voice_text);
        // Icons are compared by constant state, because each getDrawable call can return a new
        // Drawable object.
        assertEquals(icon(R.drawable.fox_voice_open), voice.getCompoundDrawables()[0].getConstantState());
        voice.performClick();
        assertEquals(icon(R.drawable.fox_voice_close), voice.getCompoundDrawables()[0].getConstantState());

        // Idling the main looper for 61 seconds brings the cover back and sends log 8; a tap on
        // the cover then counts as one more click.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals(View.VISIBLE, cover.getVisibility());
        awaitLog("location", "8");
        cover.performClick();
        assertEquals(List.of("load", "show", "click"), events);
    }

    @Test
    public void videoTemplateWithoutAutoplayWaitsForItsControlAndPausesWhenClosed() throws Exception {
        serve(11, 15, 0);
        TuiaTemplateAd ad = loadTemplate(11);
        // Autoplay is turned off before the view is taken, so attaching it leaves the cover
        // showing until the control is tapped.
        ad.setVideoAutoPlay(false);
        View view = ad.getAdView();
        View cover = view.findViewById(R.id.cover_image);
        content.addView(view);
        assertEquals(View.VISIBLE, cover.getVisibility());
        view.findViewById(R.id.play_controller).performClick();
        assertEquals(View.GONE, cover.getVisibility());
        // Closing the ad brings the cover back.
        view.findViewById(R.id.adClose).performClick();
        assertEquals(View.VISIBLE, cover.getVisibility());
    }

    private Drawable.ConstantState icon(int id) {
        return ContextCompat.getDrawable(host, id).getConstantState();
    }

    /**
     * Loads through the given loader and waits until the ad arrives or onError records an entry,
     * so it returns null on error.
     */
    private TuiaNativeAd loadNative(TuiaNativeAdLoader loader, int slotId) throws InterruptedException {
        // A one-element array, so the anonymous listener can hand back the result.
        TuiaNativeAd[] loaded = new TuiaNativeAd[1];
        loader.loadNativeAd(host, slotId, new TuiaNativeAdLoader.NativeAdListener() {
            @Override
            public void onAdLoad(TuiaNativeAd nativeAd) {
                loaded[0] = nativeAd;
            }

            @Override
            public void onError(int code, String msg) {
                events.add("error " + code);
            }
        });
        await(() -> loaded[0] != null || !events.isEmpty());
        return loaded[0];
    }

    /**
     * The listener is set inside onAdLoad, so the template's events are recorded from the moment
     * the test receives it. The "load" or error entry ends the wait.
     */
    private TuiaTemplateAd loadTemplate(int slotId) throws InterruptedException {
        TuiaTemplateAd[] loaded = new TuiaTemplateAd[1];
        new TuiaNativeAdLoader().loadTemplateAd(host, slotId, new TuiaNativeAdLoader.TemplateAdListener() {
            @Override
            public void onAdLoad(TuiaTemplateAd templateAd) {
                loaded[0] = templateAd;
                events.add("load");
                templateAd.setAdListener(new TuiaTemplateAd.AdListener() {
                    @Override
                    public void onAdShow() {
                        events.add("show");
                    }

                    @Override
                    public void onAdClicked() {
                        events.add("click");
                    }

                    @Override
                    public void onAdClosed() {
                        events.add("close");
                    }

                    @Override
                    public void onAdActivityOpened(Activity activity) {
                        events.add("page");
                    }

                    // Activity closes are not recorded, so they never appear in the expected
                    // lists.
                    @Override
                    public void onAdActivityClosed(Activity activity) {
                    }
                });
            }

            @Override
            public void onError(int code, String msg) {
                events.add("error " + code);
            }
        });
        await(() -> !events.isEmpty());
        return loaded[0];
    }
}
