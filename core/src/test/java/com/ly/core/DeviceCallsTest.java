/*
 * Checks JSystem's device calls against Robolectric's shadows of the platform services. One test
 * shows the game activity and then drives the safe insets, the installed-package check, toast,
 * vibrator, clipboard, browser intent, storage path and the process and scene flags. The other
 * swaps the active network to pin the codes getNetWorkState returns. Each test calls TestSdk.start
 * first, which resets the SDK and binds it to this test's Application. The activity is registered
 * as main before it is built; the test then expects the main-scene flag to be set and the browser
 * intent to be started from that activity.
 */
package com.ly.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Insets;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.DetailedState;
import android.net.NetworkInfo.State;
import android.os.Environment;
import android.os.Vibrator;
import android.view.DisplayCutout;
import android.view.View;

import com.ly.core.jni.JSystem;
import com.ly.core.utils.AppInfoUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVibrator;

import java.util.Collections;

/** The device calls the engine makes through JSystem, with the game's main activity shown. */
@RunWith(RobolectricTestRunner.class)
public class DeviceCallsTest {
    /**
     * Empty activity; only its class matters, as the one passed to AppInfoUtil.setMainActivity.
     */
    public static class GameActivity extends Activity {
    }

    /**
     * Robolectric's Application for this test, the same one TestSdk.start hands to the SDK, so
     * shadows of its system services see what JSystem does.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void deviceCallsReachThePlatform() {
        TestSdk.start();
        AppInfoUtil.setMainActivity(Collections.singletonList(GameActivity.class));
        GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        View decor = game.getWindow().getDecorView();
        // A top cutout 80 px high is put into the window's insets state. requestApplyInsets and
        // idling the main looper let it reach the SDK, which must then report {left, top, right,
        // bottom} as {0, 80, 0, 0}.
        decor.getViewRootImpl().getInsetsController().getState()
                .setDisplayCutout(new DisplayCutout(Insets.of(0, 80, 0, 0), null, null, null, null));
        decor.requestApplyInsets();
        ShadowLooper.idleMainLooper();

        assertArrayEquals(new float[]{0, 80, 0, 0}, JSystem.getSafeInsets(), 0);
        // The package is absent until the shadow package manager installs it, so the same call
        // gives false first and true after.
        assertFalse(JSystem.checkAppInstalled("com.other.app"));
        PackageInfo other = new PackageInfo();
        other.packageName = "com.other.app";
        shadowOf(app.getPackageManager()).installPackage(other);
        assertTrue(JSystem.checkAppInstalled("com.other.app"));

        JSystem.showToast("hello");
        assertEquals("hello", ShadowToast.getTextOfLatestToast());

        ShadowVibrator vibrator = shadowOf(app.getSystemService(Vibrator.class));
        assertTrue(JSystem.hasVibrator());
        // Only the 40 ms duration is checked through the shadow; the second argument is not
        // observed here.
        JSystem.vibrate(40, 128);
        assertEquals(40, vibrator.getMilliseconds());
        JSystem.cancelVibrate();
        assertTrue(vibrator.isCancelled());

        assertTrue(JSystem.copyToClipboard("copied"));
        assertEquals("copied", app.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText());

        // An empty URL gives false, and a real one gives true and an ACTION_VIEW intent carrying
        // that URL, started from the game activity.
        assertFalse(JSystem.openSysWebBrowser(""));
        assertTrue(JSystem.openSysWebBrowser("https://example.com/a"));
        Intent browser = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://example.com/a", browser.getDataString());

        assertEquals(Environment.getExternalStorageDirectory().getAbsolutePath(), JSystem.getExternalPath());
        assertTrue(JSystem.isMainProcess());
        assertTrue(JSystem.isInMainScene());
    }

    @Test
    public void networkStateFollowsTheActiveNetwork() {
        TestSdk.start();
        ShadowConnectivityManager net = shadowOf(app.getSystemService(ConnectivityManager.class));
        net.setActiveNetworkInfo(network(ConnectivityManager.TYPE_WIFI, true, State.CONNECTED));
        assertEquals(2, JSystem.getNetWorkState());
        net.setActiveNetworkInfo(network(ConnectivityManager.TYPE_MOBILE, true, State.CONNECTED));
        assertEquals(1, JSystem.getNetWorkState());
        net.setActiveNetworkInfo(network(ConnectivityManager.TYPE_ETHERNET, true, State.CONNECTED));
        assertEquals(0, JSystem.getNetWorkState());
        net.setActiveNetworkInfo(network(ConnectivityManager.TYPE_WIFI, false, State.DISCONNECTED));
        assertEquals(-1, JSystem.getNetWorkState());

        // With no active network, the test expects the mobile entry to decide: connected gives 1,
        // disconnected -1, and no entry at all 0.
        net.setActiveNetworkInfo(null);
        net.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, network(ConnectivityManager.TYPE_MOBILE, true, State.CONNECTED));
        assertEquals(1, JSystem.getNetWorkState());
        net.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, network(ConnectivityManager.TYPE_MOBILE, true, State.DISCONNECTED));
        assertEquals(-1, JSystem.getNetWorkState());
        net.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        assertEquals(0, JSystem.getNetWorkState());
    }

    /**
     * Builds a NetworkInfo whose detailed state matches the coarse connected or disconnected
     * state, with subtype 0.
     */
    private static NetworkInfo network(int type, boolean available, State state) {
        DetailedState detailed = state == State.CONNECTED ? DetailedState.CONNECTED : DetailedState.DISCONNECTED;
        return ShadowNetworkInfo.newInstance(detailed, type, 0, available, state);
    }
}
