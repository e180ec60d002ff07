/*
 * Reads the OAID on Coosea devices through methods that reflection finds on KeyguardManager. On
 * other systems getMethod throws, so the reader reports unsupported.
 */
package com.ly.core.utils.oaid.impl;

import android.app.KeyguardManager;
import android.content.Context;

import com.ly.core.utils.OAIDUtil;
import com.ly.core.utils.oaid.IOAIDReader;
import com.ly.core.utils.oaid.OAIDHelper;

/**
 * 酷赛: 系统的KeyguardManager带有isSupported()和obtainOaid(), 反射调用。
 */
public class CooseaOAID implements IOAIDReader {

    @Override
    public boolean checkSupported(Context context) {
        try {
            Object manager = context.getSystemService(Context.KEYGUARD_SERVICE);
            // A missing method, a null result or a false answer all give false here, because cast
            // and unboxing errors are caught too.
            return (Boolean) KeyguardManager.class.getMethod("isSupported").invoke(manager);
        } catch (Throwable t) {
            return false;
        }
    }

    @Override
    public void readOAID(final Context context, OAIDUtil.ReadCallback callback) {
        OAIDHelper.async(callback, () -> {
            Object manager = context.getSystemService(Context.KEYGUARD_SERVICE);
            return (String) KeyguardManager.class.getMethod("obtainOaid").invoke(manager);
        });
    }
}
