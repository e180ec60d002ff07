/*
 * Reads the OAID on Meizu Flyme. The reader counts as supported when a provider with this
 * authority resolves. On a background thread it queries the provider's root with the single
 * selection argument "oaid" and takes the first row's value column.
 */
package com.ly.core.utils.oaid.impl;

import android.content.Context;
import android.net.Uri;

import com.ly.core.utils.OAIDUtil;
import com.ly.core.utils.oaid.IOAIDReader;
import com.ly.core.utils.oaid.OAIDHelper;

/**
 * 魅族Flyme: 以参数"oaid"查询com.meizu.flyme.openidsdk。
 */
public class FlymeOAID implements IOAIDReader {

    private static final String AUTHORITY = "com.meizu.flyme.openidsdk";

    @Override
    public boolean checkSupported(Context context) {
        return OAIDHelper.hasProvider(context, AUTHORITY);
    }

    @Override
    public void readOAID(final Context context, OAIDUtil.ReadCallback callback) {
        OAIDHelper.async(callback, () ->
                OAIDHelper.query(context, Uri.parse("content://" + AUTHORITY + "/"), new String[]{"oaid"}));
    }
}
