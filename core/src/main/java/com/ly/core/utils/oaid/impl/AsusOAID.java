/*
 * Reads the OAID on Asus devices. The reader counts as supported when the supplementary-ID package
 * is installed. It reads by binding that package's service through an explicit component and
 * calling transaction code 3 with no string arguments; OAIDHelper handles the bind, the timeout
 * and the callback.
 */
package com.ly.core.utils.oaid.impl;

import android.content.Context;
import android.content.Intent;

import com.ly.core.utils.OAIDUtil;
import com.ly.core.utils.oaid.IOAIDReader;
import com.ly.core.utils.oaid.OAIDHelper;

/**
 * 华硕: 绑定com.asus.msa.SupplementaryDID的SupplementaryDIDService, 调用getOAID(3)。
 */
public class AsusOAID implements IOAIDReader {

    private static final String PACKAGE = "com.asus.msa.SupplementaryDID";

    @Override
    public boolean checkSupported(Context context) {
        return OAIDHelper.hasPackage(context, PACKAGE);
    }

    @Override
    public void readOAID(Context context, OAIDUtil.ReadCallback callback) {
        Intent intent = new Intent("com.asus.msa.action.ACCESS_DID");
        intent.setClassName(PACKAGE, "com.asus.msa.SupplementaryDID.SupplementaryDIDService");
        OAIDHelper.bind(context, intent, "com.asus.msa.SupplementaryDID.IDidAidlInterface", 3, callback);
    }
}
