package com.ly.core.sys;

import com.ly.core.jni.JSystem;

import java.lang.reflect.Method;

public class SystemReflect {
    public static Class<?> findClass(String className) {
        try {
            return Class.forName(className);
        } catch (Throwable e) {
            return null;
        }
    }

    /**
     * Calls a method without parameters, static when obj is null; null when it is missing or
     * throws. The engine is asked first for the method, as for hidden fields.
     */
    public static Object invoke(Class<?> clazz, Object obj, String methodName) {
        try {
            Method method = null;
            try {
                method = JSystem.getDeclaredMethod(clazz, methodName, new Class<?>[0]);
            } catch (Throwable e) {
            }
            if (method == null) {
                method = clazz.getDeclaredMethod(methodName);
            }
            method.setAccessible(true);
            return method.invoke(obj);
        } catch (Throwable e) {
            return null;
        }
    }
}
