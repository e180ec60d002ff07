/*
 * Reads the OAID on vivo devices. Support depends only on a system property equal to "1", with a
 * missing property read as "0". The id is the value column of the first row from the provider's
 * OAID path, queried on a background thread.
 */
package com.ly.core.utils.oaid.impl;

import android.content.Context;
import android.net.Uri;
import android.os.SystemProperties;

import com.ly.core.utils.OAIDUtil;
import com.ly.core.utils.oaid.IOAIDReader;
import com.ly.core.utils.oaid.OAIDHelper;

/**
 * vivo: 系统属性persist.sys.identifierid.supported为1时, 查询com.vivo.vms.IdProvider。
 */
public class VivoOAID implements IOAIDReader {

    @Override
    public boolean checkSupported(Context context) {
        return "1".equals(SystemProperties.get("persist.sys.identifierid.supported", "0"));
    }

    @Override
    public void readOAID(final Context context, OAIDUtil.ReadCallback callback) {
        OAIDHelper.async(callback, () ->
                OAIDHelper.query(context, Uri.parse("content://com.vivo.vms.IdProvider/IdentifierId/OAID"), null));
    }
}
