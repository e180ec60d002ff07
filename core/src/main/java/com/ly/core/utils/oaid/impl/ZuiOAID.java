/*
 * Reads the OAID on Lenovo ZUI devices. The reader counts as supported when the device ID service
 * package is installed. It reads by binding its DeviceidService by explicit class name and calling
 * transaction code 1 with no string arguments; the reply string is the id.
 */
package com.ly.core.utils.oaid.impl;

import android.content.Context;
import android.content.Intent;

import com.ly.core.utils.OAIDUtil;
import com.ly.core.utils.oaid.IOAIDReader;
import com.ly.core.utils.oaid.OAIDHelper;

/**
 * 联想ZUI: 绑定com.zui.deviceidservice的DeviceidService, 调用getOAID(1)。
 */
public class ZuiOAID implements IOAIDReader {

    private static final String PACKAGE = "com.zui.deviceidservice";

    @Override
    public boolean checkSupported(Context context) {
        return OAIDHelper.hasPackage(context, PACKAGE);
    }

    @Override
    public void readOAID(Context context, OAIDUtil.ReadCallback callback) {
        Intent intent = new Intent();
        intent.setClassName(PACKAGE, "com.zui.deviceidservice.DeviceidService");
        OAIDHelper.bind(context, intent, "com.zui.deviceidservice.IDeviceidInterface", 1, callback);
    }
}
