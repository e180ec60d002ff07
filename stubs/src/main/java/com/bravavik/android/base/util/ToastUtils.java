/*
 * Stand-in for the Tuia ad SDK, which is not served: see README.md.
 */
package com.bravavik.android.base.util;

import android.widget.Toast;

import com.bravavik.android.FoxSDK;

public class ToastUtils {

    public static void show(String text) {
        Toast.makeText(FoxSDK.getContext(), text, Toast.LENGTH_SHORT).show();
    }
}
