/*
 * Reads the OAID from the installed openid package by binding its IdentifyService. The service is
 * told the caller's identity, so this app's package name and signature hash are computed here and
 * passed as transaction arguments.
 */
package com.ly.core.utils.oaid.impl;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import com.ly.core.utils.OAIDUtil;
import com.ly.core.utils.oaid.IOAIDReader;
import com.ly.core.utils.oaid.OAIDHelper;

import java.security.MessageDigest;

/**
 * OPPO/realme/一加(ColorOS): 绑定com.heytap.openid的IdentifyService,
 * 以本应用包名、签名SHA1和类型"OUID"调用getSerID(1)。
 */
public class OppoOAID implements IOAIDReader {

    private static final String PACKAGE = "com.heytap.openid";

    @Override
    public boolean checkSupported(Context context) {
        return OAIDHelper.hasPackage(context, PACKAGE);
    }

    @Override
    public void readOAID(Context context, OAIDUtil.ReadCallback callback) {
        Intent intent = new Intent("action.com.heytap.openid.OPEN_ID_SERVICE");
        intent.setClassName(PACKAGE, "com.heytap.openid.IdentifyService");
        String pkg = context.getPackageName();
        OAIDHelper.bind(context, intent, "com.heytap.openid.IOpenID", 1, callback, pkg, sign(context, pkg), "OUID");
    }

    /** 应用签名的SHA1(小写十六进制), 取不到时为空串 */
    private static String sign(Context context, String pkg) {
        StringBuilder sb = new StringBuilder();
        try {
            // GET_SIGNATURES returns the signing certificates; only the first one is hashed.
            Signature[] signatures = context.getPackageManager()
                    .getPackageInfo(pkg, PackageManager.GET_SIGNATURES).signatures;
            for (byte b : MessageDigest.getInstance("SHA1").digest(signatures[0].toByteArray())) {
                // Each byte becomes two hex digits, so a 20-byte SHA1 gives 40 characters; for
                // example, byte 0x0A gives "0a".
                sb.append(String.format("%02x", b));
            }
        } catch (Throwable t) {
            // Clearing the buffer ensures that a failure partway through returns the empty string,
            // never a partial hash.
            sb.setLength(0);
        }
        return sb.toString();
    }
}
