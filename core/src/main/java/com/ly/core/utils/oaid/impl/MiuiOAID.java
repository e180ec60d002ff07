/*
 * Reads the OAID on MIUI through a system class loaded by name. checkSupported only tests that the
 * class loads. readOAID, on a background thread, creates an instance with the no-argument
 * constructor and calls getOAID with the given context; a missing constructor or method then
 * arrives as a failure callback.
 */
package com.ly.core.utils.oaid.impl;

import android.content.Context;

import com.ly.core.utils.OAIDUtil;
import com.ly.core.utils.oaid.IOAIDReader;
import com.ly.core.utils.oaid.OAIDHelper;

/**
 * 小米MIUI: 反射系统类com.android.id.impl.IdProviderImpl, 调用getOAID(Context)。
 */
public class MiuiOAID implements IOAIDReader {

    private static final String PROVIDER = "com.android.id.impl.IdProviderImpl";

    @Override
    public boolean checkSupported(Context context) {
        try {
            Class.forName(PROVIDER);
            return true;
        } catch (Throwable t) {
            return false;
        }
    }

    @Override
    public void readOAID(final Context context, OAIDUtil.ReadCallback callback) {
        OAIDHelper.async(callback, () -> {
            Class<?> cls = Class.forName(PROVIDER);
            Object provider = cls.getDeclaredConstructor().newInstance();
            return (String) cls.getMethod("getOAID", Context.class).invoke(provider, context);
        });
    }
}
