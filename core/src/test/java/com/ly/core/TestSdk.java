package com.ly.core;

import com.ly.core.jni.JSystem;
import com.ly.core.utils.AppInfoUtil;
import com.ly.core.utils.LocalStorageBase;
import com.ly.core.utils.OAIDUtil;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.function.BooleanSupplier;

/**
 * Test helper. SdkManager and the core's static caches live as long as the process, while
 * Robolectric gives each test a fresh Application: start() clears them, then starts the SDK with
 * this test's Application as the host app does.
 */
public final class TestSdk {
    public static SdkManager start() {
        try {
            SdkManager sdk = SdkManager.getInstance();
            SdkManager fresh = new SdkManager();
            for (Field f : SdkManager.class.getDeclaredFields()) {
                if (!Modifier.isStatic(f.getModifiers())) {
                    f.setAccessible(true);
                    f.set(sdk, f.get(fresh));
                }
            }
            for (Class<?> c : new Class<?>[]{AppInfoUtil.class, LocalStorageBase.class, OAIDUtil.class, JSystem.class}) {
                for (Field f : c.getDeclaredFields()) {
                    int m = f.getModifiers();
                    if (Modifier.isStatic(m) && !Modifier.isFinal(m) && !f.isSynthetic() && !f.getName().startsWith("__")) {
                        f.setAccessible(true);
                        f.set(null, f.getType() == boolean.class ? false : f.getType() == int.class ? 0 : null);
                    }
                }
            }
            AppInfoUtil.enableGetAndroidId = true;
            sdk.init(RuntimeEnvironment.getApplication());
            return sdk;
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Waits up to 5 s for a worker thread's result. */
    public static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
        }
        if (!done.getAsBoolean()) {
            throw new AssertionError("timed out");
        }
    }
}
