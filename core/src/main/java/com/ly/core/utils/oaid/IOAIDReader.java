package com.ly.core.utils.oaid;

import android.content.Context;

import com.ly.core.utils.OAIDUtil;

/**
 * 一种ROM读取OAID的方式。
 */
public interface IOAIDReader {

    /**
     * 设备上是否有此方式的OAID服务
     */
    boolean checkSupported(Context context);

    /**
     * 异步读取OAID: 成功给onReadSuccess,失败给onReadFailure
     */
    void readOAID(Context context, OAIDUtil.ReadCallback callback);
}
