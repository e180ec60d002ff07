package com.ly.core;

import com.ly.core.utils.AppInfoUtil;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import stubs.engine.ShadowJSystem;

/**
 * Puts the process-wide SdkManager, AppInfoUtil's caches and the engine stand-in back to their
 * start, so that each test starts the SDK afresh (Robolectric runs no @Resetter of a shadow that
 * robolectric.properties names).
 */
public class TestReset {
    public static void reset() throws Exception {
        ShadowJSystem.reset();
        SdkManager fresh = new SdkManager();
        for (Field field : SdkManager.class.getDeclaredFields()) {
            if (!Modifier.isStatic(field.getModifiers())) {
                field.setAccessible(true);
                field.set(SdkManager.getInstance(), field.get(fresh));
            }
        }
        for (Field field : AppInfoUtil.class.getDeclaredFields()) {
            int modifiers = field.getModifiers();
            if (Modifier.isStatic(modifiers) && !Modifier.isFinal(modifiers) && !field.getType().isPrimitive()) {
                field.setAccessible(true);
                field.set(null, null);
            }
        }
    }
}
