/*
 * Reads the OAID on Samsung devices. The reader counts as supported when the device ID service
 * package is installed. It reads by binding its DeviceIdService by explicit class name and calling
 * transaction code 1 with no string arguments; OAIDHelper handles the timeout and the unbinding.
 */
package com.ly.core.utils.oaid.impl;

import android.content.Context;
import android.content.Intent;

import com.ly.core.utils.OAIDUtil;
import com.ly.core.utils.oaid.IOAIDReader;
import com.ly.core.utils.oaid.OAIDHelper;

/**
 * 三星: 绑定com.samsung.android.deviceidservice的DeviceIdService, 调用getOAID(1)。
 */
public class SamsungOAID implements IOAIDReader {

    private static final String PACKAGE = "com.samsung.android.deviceidservice";

    @Override
    public boolean checkSupported(Context context) {
        return OAIDHelper.hasPackage(context, PACKAGE);
    }

    @Override
    public void readOAID(Context context, OAIDUtil.ReadCallback callback) {
        Intent intent = new Intent();
        intent.setClassName(PACKAGE, "com.samsung.android.deviceidservice.DeviceIdService");
        OAIDHelper.bind(context, intent, "com.samsung.android.deviceidservice.IDeviceIdService", 1, callback);
    }
}
