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

import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.regex.Pattern;

import stubs.adx.AdxServer;

/**
 * Shared setup of the Tuia tests: the SDK pointed at the stand-in exchange, a host Activity on
 * screen, and a listener that records its calls.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class TuiaTestHost {
    protected final Application app = RuntimeEnvironment.getApplication();
    protected AdxServer server;
    protected Activity host;
    protected ViewGroup content;
    /** Calls the listener got: the method name, then its int/String arguments or the Activity's class name. */
    protected final List<String> events = Collections.synchronizedList(new ArrayList<>());

    @Before
    public void startHost() throws Exception {
        server = AdxServer.start();
        FoxBaseUrl.setBaseUrl(server.url());
        FoxSDK.init(app, "app-1");
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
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

    /** Serves an image creative titled "title <slot>" (a video of videoSeconds too when above 0), price 100. */
    protected AdxServer.Creative serve(int slotId, int videoSeconds, int slotStyle) throws Exception {
        AdxServer.Creative creative = new AdxServer.Creative();
        creative.title = "title " + slotId;
        creative.image = Files.readAllBytes(Paths.get("src/main/res/drawable/fox_icon_video.png"));
        if (videoSeconds > 0) {
            creative.video = new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'};
            creative.videoDuration = videoSeconds;
        }
        creative.slotStyle = slotStyle;
        creative.price = 100;
        server.put(slotId, creative);
        return creative;
    }

    /** The slot's creative links to its app, an apk file that the server serves. */
    protected AdxServer.Creative serveApp(int slotId) throws Exception {
        AdxServer.Creative creative = serve(slotId, 0, 0);
        creative.app = new byte[]{'P', 'K', 3, 4, (byte) slotId};
        creative.durl = server.url() + "/app/" + slotId + ".apk";
        return creative;
    }

    @SuppressWarnings("unchecked")
    protected <T> T listener(Class<T> type) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            if (method.getDeclaringClass() == Object.class) {
                return method.getName().equals("equals") ? (Object) (proxy == args[0])
                        : method.getName().equals("hashCode") ? (Object) System.identityHashCode(proxy) : type.getName();
            }
            StringBuilder event = new StringBuilder(method.getName());
            for (Object arg : args == null ? new Object[0] : args) {
                event.append(' ').append(arg instanceof Activity ? arg.getClass().getSimpleName() : arg);
            }
            events.add(event.toString());
            return method.getReturnType() == boolean.class ? false : null;
        });
    }

    protected void assertEvents(String... expected) {
        assertEquals(Arrays.asList(expected), new ArrayList<>(events));
    }

    protected static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    protected static void idleFor(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /**
     * Waits for the server to have, for each pattern, a request on the pattern's first word (a path)
     * that the pattern finds in "/log location sign_type slot" for a report and in "path query" for
     * any other (the body for other logs): e.g. "/log 2 expose 1", "/win slot=1&.*price=100".
     */
    protected void assertHits(String... patterns) throws InterruptedException {
        List<String> missing = new ArrayList<>(Arrays.asList(patterns));
        for (int i = 0; i < 500 && !missing.isEmpty(); i++) {
            missing.removeIf(p -> server.hits(p.split(" ")[0]).stream()
                    .anyMatch(hit -> Pattern.compile(p).matcher(describe(hit)).find()));
            Thread.sleep(missing.isEmpty() ? 0 : 10);
        }
        assertTrue("no request for " + missing, missing.isEmpty());
    }

    private static String describe(AdxServer.Hit hit) {
        JsonObject report = hit.path.equals("/log") ? JsonParser.parseString(hit.body).getAsJsonObject() : null;
        if (report != null && report.has("location")) {
            return "/log " + report.get("location").getAsString() + " " + report.get("sign_type").getAsString()
                    + " " + report.get("slot_id").getAsString();
        }
        return hit.path + " " + (report != null ? hit.body : hit.query);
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
}
