package com.ly.core.sys;

import com.ly.core.jni.JSystem;

import java.lang.reflect.Field;

public class Reflection {
    /**
     * Asks the engine first, which reaches fields that the platform hides from plain reflection;
     * null when neither finds the field.
     */
    public static Field getDeclaredFieldNoException(Class<?> clazz, String name) {
        try {
            Field field = JSystem.getDeclaredField(clazz, name);
            if (field != null) {
                return field;
            }
        } catch (Throwable e) {
        }
        try {
            return clazz.getDeclaredField(name);
        } catch (Throwable e) {
            return null;
        }
    }
}
