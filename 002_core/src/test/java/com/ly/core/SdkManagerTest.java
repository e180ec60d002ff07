package com.ly.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.ly.core.utils.AppInfoUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.Collections;

import stubs.engine.ShadowJSystem;

@RunWith(RobolectricTestRunner.class)
public class SdkManagerTest {
    public static class GameActivity extends Activity {
    }

    @Before
    public void reset() throws Exception {
        TestReset.reset();
    }

    @Test
    public void startTracksMainActivityAndTellsEngine() {
        SdkManager.getInstance().init(RuntimeEnvironment.getApplication());
        AppInfoUtil.setMainActivity(Collections.singletonList(GameActivity.class));
        ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class).setup();

        assertSame(controller.get(), SdkManager.getInstance().getMainOrCurrentActivity());
        assertTrue(!SdkManager.getInstance().isBackground);
        controller.pause().stop();
        assertTrue(SdkManager.getInstance().isBackground);
        assertEquals(Arrays.asList("mainScene", "foreground", "background"), ShadowJSystem.events);
    }
}
