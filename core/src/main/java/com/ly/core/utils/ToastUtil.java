/*
 * Shows a short toast through the application context taken from SdkManager, so no Activity is
 * needed.
 */
package com.ly.core.utils;

import android.widget.Toast;

import com.ly.core.SdkManager;

public class ToastUtil {
    public static void show(String text) {
        Toast.makeText(SdkManager.getInstance().getApplication(), text, Toast.LENGTH_SHORT).show();
    }
}
