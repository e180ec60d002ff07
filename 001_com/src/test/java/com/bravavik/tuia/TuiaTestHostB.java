package com.bravavik.tuia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;

import com.bravavik.android.FoxSDK;
import com.bravavik.android.base.config.FoxBaseUrl;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.liulishuo.okdownload.OkDownloadProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubs.adx.AdxServer;

/** Tuia jobs 22-27: the SDK pointed at a stand-in exchange, and a host activity on screen. */
@RunWith(RobolectricTestRunner.class)
public abstract class TuiaTestHostB {
    protected final Application app = RuntimeEnvironment.getApplication();
    protected AdxServer server;
    protected Activity host;
    protected ViewGroup content;

    @Before
    public void startHost() throws Exception {
        server = AdxServer.start();
        FoxBaseUrl.setBaseUrl(server.url());
        FoxSDK.init(app, "app-1");
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(15000, 0));
        Robolectric.setupContentProvider(OkDownloadProvider.class);
        host = Robolectric.buildActivity(Activity.class).setup().get();
        content = host.findViewById(android.R.id.content);
        // As a phone's window manager does, shows the window to its views (which Robolectric leaves out)
        ReflectionHelpers.callInstanceMethod(host.getWindow().getDecorView().getViewRootImpl(),
                "dispatchAppVisibility", ReflectionHelpers.ClassParameter.from(boolean.class, true));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Gives the slot an image (or video) creative titled "title <slot>" at price 100. */
    protected AdxServer.Creative serve(int slotId, boolean video) throws Exception {
        AdxServer.Creative creative = new AdxServer.Creative();
        creative.title = "title " + slotId;
        creative.image = Files.readAllBytes(Paths.get("src/main/res/drawable/fox_icon_video.png"));
        if (video) {
            creative.video = new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'};
            creative.videoDuration = 15;
        }
        creative.price = 100;
        server.put(slotId, creative);
        return creative;
    }

    /** The slot's creative links to its app, an apk file that the server serves. */
    protected AdxServer.Creative serveApp(int slotId) throws Exception {
        AdxServer.Creative creative = serve(slotId, false);
        creative.app = new byte[]{'P', 'K', 3, 4, (byte) slotId};
        creative.durl = server.url() + "/app/" + slotId + ".apk";
        return creative;
    }

    /** The first report posted to /log whose key has the value, once it came. */
    protected JsonObject awaitLog(String key, String value) throws InterruptedException {
        JsonObject[] found = new JsonObject[1];
        await(() -> {
            for (AdxServer.Hit hit : server.hits("/log")) {
                JsonObject report = JsonParser.parseString(hit.body).getAsJsonObject();
                if (report.has(key) && value.equals(report.get(key).getAsString())) {
                    found[0] = report;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    protected <T extends Activity> T open(Class<T> type) {
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The next activity started, once one was (a download ends on the installer). */
    protected Intent awaitStarted() throws InterruptedException {
        await(() -> shadowOf(app).peekNextStartedActivity() != null);
        return shadowOf(app).getNextStartedActivity();
    }

    protected static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }
}
