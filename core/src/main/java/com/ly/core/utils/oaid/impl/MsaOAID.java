/*
 * Reads the OAID from an installed MSA package in two steps. First it starts one service of that
 * package, then it binds the package's ID service and calls transaction code 3. Both intents carry
 * this app's package name under the same extra key.
 */
package com.ly.core.utils.oaid.impl;

import android.content.Context;
import android.content.Intent;

import com.ly.core.utils.OAIDUtil;
import com.ly.core.utils.oaid.IOAIDReader;
import com.ly.core.utils.oaid.OAIDHelper;

/**
 * 移动安全联盟(MSA): 先启动com.mdid.msa的服务, 再绑定其MsaIdService, 调用getOAID(3)。
 */
public class MsaOAID implements IOAIDReader {

    private static final String PACKAGE = "com.mdid.msa";
    private static final String EXTRA_PKG = "com.bun.msa.param.pkgname";

    @Override
    public boolean checkSupported(Context context) {
        return OAIDHelper.hasPackage(context, PACKAGE);
    }

    @Override
    public void readOAID(Context context, OAIDUtil.ReadCallback callback) {
        String pkg = context.getPackageName();
        Intent start = new Intent("com.bun.msa.action.start.service");
        start.setClassName(PACKAGE, "com.mdid.msa.service.MsaKlService");
        start.putExtra(EXTRA_PKG, pkg);
        start.putExtra("com.bun.msa.param.runinset", true);
        try {
            // A start that fails does not stop the bind that follows. If the bind itself fails or
            // times out, OAIDHelper reports that as a failure.
            context.startService(start);
        } catch (Throwable ignored) {
            // 服务已在运行时绑定即可
        }
        Intent intent = new Intent("com.bun.msa.action.bindto.service");
        intent.setClassName(PACKAGE, "com.mdid.msa.service.MsaIdService");
        intent.putExtra(EXTRA_PKG, pkg);
        OAIDHelper.bind(context, intent, "com.bun.lib.MsaIdInterface", 3, callback);
    }
}
