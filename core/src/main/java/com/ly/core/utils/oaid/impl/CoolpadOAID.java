/*
 * Reads the OAID on Coolpad devices. The reader counts as supported when the device-ID package is
 * installed. It reads by binding its DeviceIdService and calling transaction code 2 with this
 * app's package name as the only string argument; the reply string is the id.
 */
package com.ly.core.utils.oaid.impl;

import android.content.Context;
import android.content.Intent;

import com.ly.core.utils.OAIDUtil;
import com.ly.core.utils.oaid.IOAIDReader;
import com.ly.core.utils.oaid.OAIDHelper;

/**
 * 酷派: 绑定com.coolpad.deviceidsupport的DeviceIdService, 以本应用包名调用getOAID(2)。
 */
public class CoolpadOAID implements IOAIDReader {

    private static final String PACKAGE = "com.coolpad.deviceidsupport";

    @Override
    public boolean checkSupported(Context context) {
        return OAIDHelper.hasPackage(context, PACKAGE);
    }

    @Override
    public void readOAID(Context context, OAIDUtil.ReadCallback callback) {
        Intent intent = new Intent();
        intent.setClassName(PACKAGE, "com.coolpad.deviceidsupport.DeviceIdService");
        OAIDHelper.bind(context, intent, "com.coolpad.deviceidsupport.IDeviceIdManager", 2, callback, context.getPackageName());
    }
}
