/*
 * Writes each value type through LocalStorageUtil and reads it back. It also checks the raw file
 * to pin where the data lives: the "lywx_sdk" preferences, with each key prefixed by "core", so
 * "token" is stored as "coretoken". Removing a key makes contains false and getString return its
 * default.
 */
package com.ly.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.ly.core.utils.LocalStorageUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Local storage keeps the values in the SDK's preferences file, under the core prefix. */
@RunWith(RobolectricTestRunner.class)
public class LocalStorageTest {
    @Test
    public void valuesAreKeptOnTheDevice() {
        TestSdk.start();
        LocalStorageUtil.setString("token", "t1");
        LocalStorageUtil.setInt("count", 3);
        // 1L << 40 is beyond int range, so the round trip fails if the value is narrowed to int
        // anywhere.
        LocalStorageUtil.setLong("time", 1L << 40);
        LocalStorageUtil.setFloat("scale", 1.5f);
        LocalStorageUtil.setBoolean("on", true);

        SharedPreferences file = RuntimeEnvironment.getApplication().getSharedPreferences("lywx_sdk", Context.MODE_PRIVATE);
        assertEquals("t1", file.getString("coretoken", null));
        assertEquals("t1", LocalStorageUtil.getString("token", null));
        assertEquals(3, LocalStorageUtil.getInt("count", 0));
        assertEquals(1L << 40, LocalStorageUtil.getLong("time", 0));
        assertEquals(1.5f, LocalStorageUtil.getFloat("scale", 0), 0);
        assertTrue(LocalStorageUtil.getBoolean("on", false));

        LocalStorageUtil.remove("token");
        assertFalse(LocalStorageUtil.contains("token"));
        assertEquals("none", LocalStorageUtil.getString("token", "none"));
    }
}
