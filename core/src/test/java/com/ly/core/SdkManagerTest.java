/*
 * Starts the SDK, then moves a launcher splash activity and the registered main game activity
 * through their lifecycles. It checks the activity SdkManager reports, its isBackground flag and
 * the engine events, in order: launch scene, foreground, main scene, then background once the game
 * stops. Before the SDK starts, the splash activity gets a MAIN/LAUNCHER filter in the shadow
 * package manager, which is how this test marks it as the launch activity.
 */
package com.ly.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import com.ly.core.utils.AppInfoUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.Arrays;
import java.util.Collections;

import stubs.engine.ShadowJSystem;

@RunWith(RobolectricTestRunner.class)
public class SdkManagerTest {
    public static class SplashActivity extends Activity {
    }

    public static class GameActivity extends Activity {
    }

    @Test
    public void startTracksLaunchAndMainActivityAndTellsEngine() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        ComponentName splash = new ComponentName(app, SplashActivity.class);
        pm.addActivityIfNotPresent(splash);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(splash, launcher);

        SdkManager sdk = TestSdk.start();
        AppInfoUtil.setMainActivity(Collections.singletonList(GameActivity.class));
        ActivityController<SplashActivity> splashController = Robolectric.buildActivity(SplashActivity.class).setup();
        ActivityController<GameActivity> game = Robolectric.buildActivity(GameActivity.class).setup();
        // With the splash destroyed, the game is both the main and the current activity.
        splashController.pause().stop().destroy();

        assertSame(game.get(), sdk.getMainOrCurrentActivity());
        assertFalse(sdk.isBackground);
        // Pausing and stopping the only remaining activity sets isBackground and adds the
        // "background" event.
        game.pause().stop();
        assertTrue(sdk.isBackground);
        assertEquals(Arrays.asList("launchScene", "foreground", "mainScene", "background"), ShadowJSystem.events);
    }
}
