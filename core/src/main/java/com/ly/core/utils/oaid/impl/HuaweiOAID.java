/*
 * Reads the OAID on Huawei and Honor devices by binding the open device identifier service and
 * calling transaction code 1 with no string arguments.
 */
package com.ly.core.utils.oaid.impl;

import android.content.Context;
import android.content.Intent;

import com.ly.core.utils.OAIDUtil;
import com.ly.core.utils.oaid.IOAIDReader;
import com.ly.core.utils.oaid.OAIDHelper;

/**
 * 华为/荣耀: 绑定HMS Core的OpenDeviceIdentifierService, 调用getOaid(1)。
 */
public class HuaweiOAID implements IOAIDReader {

    private static final String[] PACKAGES = {"com.huawei.hwid", "com.huawei.hwid.tv", "com.huawei.hms"};

    /**
     * checkSupported sets this to the first installed package in PACKAGES order. If readOAID runs
     * without that check, the first entry is used.
     */
    private String packageName = PACKAGES[0];

    @Override
    public boolean checkSupported(Context context) {
        for (String pkg : PACKAGES) {
            if (OAIDHelper.hasPackage(context, pkg)) {
                packageName = pkg;
                return true;
            }
        }
        return false;
    }

    @Override
    public void readOAID(Context context, OAIDUtil.ReadCallback callback) {
        Intent intent = new Intent("com.uodis.opendevice.OPENIDS_SERVICE");
        intent.setPackage(packageName);
        OAIDHelper.bind(context, intent, "com.uodis.opendevice.aidl.OpenDeviceIdentifierService", 1, callback);
    }
}
