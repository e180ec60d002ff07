/*
 * Reads the OAID on nubia devices. The reader counts as supported when a provider resolves for
 * this authority. It reads by calling the provider method getOAID on a background thread.
 */
package com.ly.core.utils.oaid.impl;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.ly.core.utils.OAIDUtil;
import com.ly.core.utils.oaid.IOAIDReader;
import com.ly.core.utils.oaid.OAIDHelper;

/**
 * 努比亚: 调用cn.nubia.identity的getOAID方法, code为0时id即OAID, 否则message为原因。
 */
public class NubiaOAID implements IOAIDReader {

    private static final String AUTHORITY = "cn.nubia.identity";

    @Override
    public boolean checkSupported(Context context) {
        return OAIDHelper.hasProvider(context, AUTHORITY);
    }

    @Override
    public void readOAID(final Context context, OAIDUtil.ReadCallback callback) {
        OAIDHelper.async(callback, () -> {
            Bundle bundle = context.getContentResolver()
                    .call(Uri.parse("content://" + AUTHORITY + "/identity"), "getOAID", null, null);
            // A null bundle counts as no id. A missing code reads as the default -1, which, like
            // any non-zero code, becomes a failure carrying the provider's message.
            if (bundle == null) {
                return null;
            }
            if (bundle.getInt("code", -1) != 0) {
                throw new IllegalStateException(bundle.getString("message"));
            }
            return bundle.getString("id");
        });
    }
}
