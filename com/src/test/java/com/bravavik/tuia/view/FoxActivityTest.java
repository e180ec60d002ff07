/*
 * Tests the landing page: launch starts FoxActivity through its static launch with a listener that
 * records opened and closed calls, and open builds the started Activity from the recorded intent.
 * Tests reach the page's WebView through its Robolectric shadow, call the bridge object registered
 * as "TAHandler" directly, or call its WebViewClient and DownloadListener. They check the loaded
 * URLs, history steps, reports posted to /log and the intents started. The last test builds a
 * DownloadJsBridge on a bare WebView to check a download, the install notice and unregistering.
 */
package com.bravavik.tuia.view;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bravavik.android.FoxSDK;
import com.bravavik.android.base.data.FoxBaseNewDownloadBean;
import com.bravavik.android.base.util.FoxBaseSPUtils;
import com.bravavik.android.download.DownloadDialog;
import com.bravavik.android.jsbridge.DownloadJsBridge;
import com.bravavik.tuia.TuiaTestHost;

import org.junit.Test;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The landing page: FoxActivity, its FoxBrowserLayout and the page's JS bridge; and the
 * download bridge a host may give a page, DownloadJsBridge.
 */
public class FoxActivityTest extends TuiaTestHost {
    /**
     * Hides the inherited events list; it holds only this ActivityListener's calls, as "opened" or
     * "closed <data>".
     */
    private final List<String> events = new ArrayList<>();
    /**
     * Set by each launch to the slot-11 landing URL, so that assertions compare against the exact
     * URL loaded.
     */
    private String landing;

    @Test
    public void backGoesBackInThePageThenClosesWithTheRewardDataThePageGave() throws Exception {
        // With two history entries pushed, the first back press steps back in the page (one
        // goBack) and the second finishes the Activity, handing the reward JSON given earlier to
        // onClosed.
        FoxActivity page = launch();
        ShadowWebView web = shadowOf(page.browserLayout.getWebView());
        assertEquals(landing, web.getLastLoadedUrl());
        // Waits for the first report posted for slot 11 and requires its event field to be "1".
        assertEquals("1", awaitLog("slot_id", "11").get("event").getAsString());
        web.pushEntryToHistory(landing);
        web.pushEntryToHistory(landing + "&step=2");
        bridge(page).reward("{\"coins\":5}");

        page.browserLayout.backBtn.performClick();
        assertEquals(1, web.getGoBackInvocations());
        assertFalse(page.isFinishing());
        page.browserLayout.backBtn.performClick();
        assertTrue(page.isFinishing());
        assertEquals(List.of("opened", "closed {\"coins\":5}"), events);
    }

    @Test
    public void thePageTakesNoPlainHttpIntoASecurePageAndOpensNewWindowsInPlace() {
        WebSettings settings = launch().browserLayout.getWebView().getSettings();
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, settings.getMixedContentMode());
        assertFalse(settings.supportMultipleWindows());
    }

    @Test
    public void theCloseButtonShowsWhenTheSettingsAllowItAndCloses() throws Exception {
        // Waits until the config fetched at init has been stored, so the first launch reads the
        // default, with closeBtn gone.
        await(() -> !FoxBaseSPUtils.getInstance().getString("tuia_sdk_config", "").isEmpty());
        assertEquals(View.GONE, launch().browserLayout.closeBtn.getVisibility());

        // Enabling close on the server and initialising the SDK again refreshes the stored config;
        // waiting until it contains "true" makes the next launch show closeBtn. No reward was
        // given, so onClosed gets null.
        server.setSupportClose(true);
        FoxSDK.init(app, "app-1");
        await(() -> FoxBaseSPUtils.getInstance().getString("tuia_sdk_config", "").contains("true"));
        FoxActivity page = launch();
        assertEquals(View.VISIBLE, page.browserLayout.closeBtn.getVisibility());
        page.browserLayout.closeBtn.performClick();
        assertTrue(page.isFinishing());
        assertEquals(List.of("opened", "opened", "closed null"), events);
    }

    @Test
    public void thePageClosesGoesBackAndOpensPagesAndAppsThroughTheBridge() throws Exception {
        FoxActivity page = launch();
        FoxBrowserLayout.JsBridge bridge = bridge(page);
        ShadowWebView web = shadowOf(page.browserLayout.getWebView());
        web.pushEntryToHistory(landing);
        web.pushEntryToHistory(landing + "&step=2");
        bridge.back();
        assertEquals(1, web.getGoBackInvocations());

        // An http link opens a new FoxActivity that loads it; a custom-scheme link starts the app
        // that installAppFor registered; an empty link starts nothing and only shows a toast.
        bridge.openNewActivity(server.url() + "/landing?slot=12");
        FoxActivity next = open(FoxActivity.class);
        assertEquals(server.url() + "/landing?slot=12", shadowOf(next.browserLayout.getWebView()).getLastLoadedUrl());
        installAppFor("tuiademo");
        bridge.openNewActivity("tuiademo://open?id=1");
        assertEquals("tuiademo://open?id=1", shadowOf(app).getNextStartedActivity().getDataString());
        bridge.openNewActivity("");
        assertEquals("返回链接为空", ShadowToast.getTextOfLatestToast());

        bridge.close();
        assertTrue(page.isFinishing());
        assertEquals(List.of("opened", "closed null"), events);
    }

    @Test
    public void aLinkOfAnotherSchemeOpensItsAppAndTellsThePage() throws Exception {
        WebView webView = launch().browserLayout.getWebView();
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // A link on the landing page's own host stays in the WebView (false), and a tuiademo link
        // is taken over (true). With no app for that scheme, the page gets arouseAppFail and a
        // report with event 45 carries start_result 2; once an app is installed, its intent
        // starts, arouseAppSuccess is loaded and a report with start_result 1 carries the link.
        assertFalse(client.shouldOverrideUrlLoading(webView, landing + "&step=2"));
        assertTrue(client.shouldOverrideUrlLoading(webView, "tuiademo://open"));
        assertEquals("JavaScript:arouseAppFail()", shadowOf(webView).getLastLoadedUrl());
        assertEquals("2", awaitLog("event", "45").get("start_result").getAsString());

        installAppFor("tuiademo");
        assertTrue(client.shouldOverrideUrlLoading(webView, "tuiademo://open"));
        assertEquals("tuiademo://open", shadowOf(app).getNextStartedActivity().getDataString());
        assertEquals("JavaScript:arouseAppSuccess()", shadowOf(webView).getLastLoadedUrl());
        assertEquals("tuiademo://open", awaitLog("start_result", "1").get("land_page_url").getAsString());
    }

    @Test
    public void aRedirectLinkLooksUpItsAppForTheDownload() throws Exception {
        // Order 77's app info is put on the server; the redirect URL is not taken over, but the
        // layout fetches the info in the background, hence the await on the package name.
        server.putApp("77", Map.of("packageName", "com.example.game", "applicationName", "Game", "title", "Game title"));
        FoxActivity page = launch();
        WebView webView = page.browserLayout.getWebView();
        assertFalse(shadowOf(webView).getWebViewClient()
                .shouldOverrideUrlLoading(webView, server.url() + "/activity/redirect?orderId=77"));
        await(() -> "com.example.game".equals(page.browserLayout.getPackageBaen().getPackageName()));
        assertEquals("77", page.browserLayout.getTuiaId());

        // A download started from the WebView opens a DownloadDialog tagged "a", whose data
        // combine the fetched application name with the page's slot 11.
        shadowOf(webView).getDownloadListener().onDownloadStart(server.url() + "/app/13.apk", "", "", "", 0);
        shadowOf(Looper.getMainLooper()).idle();
        DownloadDialog dialog = (DownloadDialog) page.getSupportFragmentManager().findFragmentByTag("a");
        FoxBaseNewDownloadBean download = (FoxBaseNewDownloadBean) dialog.getArguments().getSerializable("data");
        assertEquals("Game", download.getApplicationName());
        assertEquals("11", download.getSlotId());
    }

    @Test
    public void thePageDownloadsItsAppThroughTheBridge() throws Exception {
        serveApp(13);
        FoxActivity page = launch();
        FoxBrowserLayout.JsBridge bridge = bridge(page);
        String url = server.url() + "/app/13.apk";
        String game = "{\"url\":\"" + url + "\",\"packageName\":\"com.example.game\",\"name\":\"Game\"}";
        // Before any download, getAppInfo answers the page by loading javascript:foxAppInfo(0,0).
        bridge.getAppInfo(game);
        assertEquals("javascript:foxAppInfo(0,0)", shadowOf(page.browserLayout.getWebView()).getLastLoadedUrl());

        // dealH5Download fetches the apk and ends on the installer intent; the bridge then reports
        // status 3 and progress 100 for that URL and package.
        bridge.dealH5Download(game);
        assertEquals("application/vnd.android.package-archive", awaitStarted().getType());
        assertEquals(3, bridge.getDownloadStatus(url, "com.example.game", ""));
        assertEquals(100, bridge.getProgress(url, "com.example.game", ""));
    }

    @Test
    public void downloadJsBridgeDownloadsThePageAppAndTellsItOfTheInstallUntilUnregistered() throws Exception {
        byte[] apk = serveApp(14).app;
        String url = server.url() + "/app/14.apk";
        WebView webView = new WebView(host);
        ShadowWebView page = shadowOf(webView);
        DownloadJsBridge bridge = new DownloadJsBridge(host, webView);

        // The installer intent points at a file holding exactly the bytes the server served for
        // slot 14.
        bridge.defaultDownload(url, "com.example.game", "Game", "click-1");
        Intent installer = awaitStarted();
        assertArrayEquals(apk, Files.readAllBytes(Paths.get(installer.getData().getPath())));
        assertEquals(3, bridge.getDownloadStatus(url, "com.example.game", "click-1"));
        assertEquals(100, bridge.getProgress(url, "com.example.game", "click-1"));

        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.game")));
        shadowOf(Looper.getMainLooper()).idle();
        String installed = page.getLastLoadedUrl();
        assertEquals("javascript:installSuccess('", installed.substring(0, 27));
        assertEquals("'com\\u002eexample\\u002egame')", installed.substring(installed.lastIndexOf(',') + 1));

        // After unregisterBroadcast, an install broadcast leaves the last loaded URL unchanged.
        bridge.unregisterBroadcast();
        app.sendBroadcast(new Intent("com.bravavik.installed").putExtra("packageName", "com.example.other"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(installed, page.getLastLoadedUrl());
    }

    private FoxActivity launch() {
        // FoxActivity.launch only starts the Activity through an intent; open then takes that
        // intent and builds the Activity.
        landing = server.url() + "/landing?slot=11";
        FoxActivity.launch(host, landing, 0, 11, new FoxActivity.ActivityListener() {
            @Override
            public void onClosed(FoxActivity foxActivity, String data) {
                events.add("closed " + data);
            }

            @Override
            public void onOpened(FoxActivity foxActivity) {
                events.add("opened");
            }
        });
        return open(FoxActivity.class);
    }

    /**
     * Calling this object's methods stands in for the page's script calling the bridge.
     */
    private static FoxBrowserLayout.JsBridge bridge(FoxActivity page) {
        return (FoxBrowserLayout.JsBridge) shadowOf(page.browserLayout.getWebView()).getJavascriptInterface("TAHandler");
    }

    /** An app on the phone opens links of the scheme. */
    private void installAppFor(String scheme) throws Exception {
        // Registers an Activity with a VIEW filter for the scheme, so that resolving a link of
        // that scheme finds an app.
        ComponentName demo = new ComponentName("com.example.demo", "com.example.demo.Main");
        ShadowPackageManager packages = shadowOf(app.getPackageManager());
        packages.addActivityIfNotPresent(demo);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme(scheme);
        packages.addIntentFilterForActivity(demo, filter);
    }
}
