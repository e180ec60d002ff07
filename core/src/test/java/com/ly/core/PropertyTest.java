/*
 * Checks how the engine's property strings, held here in ShadowJSystem.properties, are read.
 * SdkSystem and AppInfoUtil must parse ints and booleans the same way, yet only AppInfoUtil falls
 * back to platform values. Property listeners registered through JSystem run once, on the first
 * set of their key, or at once if the key is already set. A set made on another thread reaches
 * them only after the main looper runs.
 */
package com.ly.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Build;
import android.provider.Settings;

import com.ly.core.jni.JSystem;
import com.ly.core.utils.AppInfoUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;

import stubs.engine.ShadowJSystem;

/** Typed reads of the engine's properties, and the property listeners. */
@RunWith(RobolectricTestRunner.class)
public class PropertyTest {
    private final Map<String, String> engine = ShadowJSystem.properties;

    @Test
    public void sdkSystemAndAppInfoUtilParseTheEnginesStringsAlike() {
        SdkSystem system = TestSdk.start().getSystem();
        engine.put("n", "12");
        engine.put("zero", "0");
        engine.put("two", "2");
        engine.put("caps", "TRUE");
        engine.put("yes", "yes");
        engine.put("empty", "");
        // Both readers get the same cases: "12" gives 12, "0" gives 0, and a non-number or a
        // missing key gives the default 5.
        for (BiFunction<String, Integer, Integer> getInt : List.<BiFunction<String, Integer, Integer>>of(system::getPropertyInt, AppInfoUtil::getPropertyInt)) {
            assertEquals(12, (int) getInt.apply("n", 5));
            assertEquals(0, (int) getInt.apply("zero", 5));
            assertEquals(5, (int) getInt.apply("yes", 5));
            assertEquals(5, (int) getInt.apply("absent", 5));
        }
        // "0" and "yes" read false, "2" and "TRUE" read true, and an empty or missing value keeps
        // the caller's default.
        for (BiFunction<String, Boolean, Boolean> getBool : List.<BiFunction<String, Boolean, Boolean>>of(system::getPropertyBoolean, AppInfoUtil::getPropertyBoolean)) {
            assertFalse(getBool.apply("zero", true));
            assertTrue(getBool.apply("two", false));
            assertTrue(getBool.apply("caps", false));
            assertFalse(getBool.apply("yes", true));
            assertTrue(getBool.apply("empty", true));
            assertTrue(getBool.apply("absent", true));
        }
    }

    @Test
    public void appInfoUtilFallsBackToThePlatformWhereSdkSystemReadsOnlyTheEngine() {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        SdkSystem system = TestSdk.start().getSystem();
        // Even with these engine values, SdkSystem reports 0, null, null and false. AppInfoUtil
        // reports SDK_INT, Build.MODEL and the secure-settings Android ID, and with debug "1" it
        // reports true.
        engine.put("osVersion", "0");
        engine.put("debug", "true");

        assertEquals(0, system.getOSVersion());
        assertEquals(Build.VERSION.SDK_INT, AppInfoUtil.getOSVersion());
        assertNull(system.getModel());
        assertEquals(Build.MODEL, AppInfoUtil.getModel());
        assertNull(system.getAndroidId());
        assertEquals("a1b2c3", AppInfoUtil.getAndroidId());
        assertFalse(system.isDebug());
        engine.put("debug", "1");
        assertTrue(AppInfoUtil.isDebug());
    }

    @Test
    public void listenersFireOnceOnTheMainThread() throws Exception {
        TestSdk.start();
        int[] runs = new int[2];
        JSystem.regPropertyListener("k", () -> runs[0]++);
        JSystem.regPropertyListener("k", () -> runs[1]++);
        assertArrayEquals(new int[]{0, 0}, runs);
        // Two sets of "k" run each listener once, not twice. The listener registered after "k" was
        // set runs at once, hence {2, 1}.
        JSystem.nativeSetProperty("k", "v");
        JSystem.nativeSetProperty("k", "w");
        assertArrayEquals(new int[]{1, 1}, runs);
        JSystem.regPropertyListener("k", () -> runs[0]++);
        assertArrayEquals(new int[]{2, 1}, runs);

        JSystem.regPropertyListener("late", () -> runs[1]++);
        // A set on another thread does not run the listener there; runs[1] moves only when the
        // main looper is idled.
        Thread engineThread = new Thread(() -> JSystem.nativeSetProperty("late", 1));
        engineThread.start();
        engineThread.join();
        assertEquals(1, runs[1]);
        ShadowLooper.idleMainLooper();
        assertEquals(2, runs[1]);
    }
}
