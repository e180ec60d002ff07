/*
 * Reads the OAID on Freeme ROMs. The reader counts as supported when com.android.creator is
 * installed. The service is matched by action and package rather than by class name, and it is
 * called with transaction code 3 and no string arguments.
 */
package com.ly.core.utils.oaid.impl;

import android.content.Context;
import android.content.Intent;

import com.ly.core.utils.OAIDUtil;
import com.ly.core.utils.oaid.IOAIDReader;
import com.ly.core.utils.oaid.OAIDHelper;

/**
 * 卓易Freeme: 绑定com.android.creator的MSA服务(android.service.action.msa), 调用getOAID(3)。
 */
public class FreemeOAID implements IOAIDReader {

    private static final String PACKAGE = "com.android.creator";

    @Override
    public boolean checkSupported(Context context) {
        return OAIDHelper.hasPackage(context, PACKAGE);
    }

    @Override
    public void readOAID(Context context, OAIDUtil.ReadCallback callback) {
        Intent intent = new Intent("android.service.action.msa");
        intent.setPackage(PACKAGE);
        OAIDHelper.bind(context, intent, "com.android.creator.IdsSupplier", 3, callback);
    }
}
