/*
 * Collects app and device information, hands it to the native layer through JSystem, and reads
 * native-side properties back. preInit starts an asynchronous OAID read whose callback reports
 * device identifiers. It then sends package, app and ROM details, plus projectId and channelId
 * parsed from the channel string, and posts the plugin pre-init. init sends device identifiers and
 * starts the Aliyun device SDK, which retries every 3 s until its init code is 10000 and stores a
 * session token as aliyun_deviceToken. The getters read named native properties, and the typed
 * ones fall back to defaults.
 */
package com.ly.core;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.ly.core.jni.JSystem;
import com.ly.core.utils.AppInfoUtil;
import com.ly.core.utils.Logger;
import com.ly.core.utils.OAIDUtil;
import com.ly.core.utils.RomUtil;
import com.ly.core.utils.ThreadUtil;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import net.security.device.api.SecurityDevice;
import net.security.device.api.SecurityInitListener;
import net.security.device.api.SecuritySession;

public class SdkSystem {
    private final SdkManager sdkManager;

    public SdkSystem(@NonNull SdkManager sdkManager) {
        this.sdkManager = sdkManager;
    }

    public void preInit() {
        // The identifier callback and nativeOnPreInitFinish below are not ordered against each
        // other here.
        OAIDUtil.readOAID(AppInfoUtil.getApplication(), new OAIDUtil.ReadCallback() {
            @Override
            public void onReadSuccess(OAIDUtil.IdInfo idInfo) {
                onFinish(idInfo.oaid, null, null);
            }

            @Override
            public void onReadFailure(String errMsg) {
                onFinish(null, null, null);
            }

            // Both callers pass null for vaid and aaid, so only android_id and the OAID can be
            // added. A failed read on a device with no Android id leaves the map empty, and null
            // is sent instead.
            private void onFinish(String oaid, String vaid, String aaid) {
                Map<String, String> identifierMap = new HashMap<>();

                String androidId = AppInfoUtil.getAndroidId();
                if(!TextUtils.isEmpty(androidId)) {
                    identifierMap.put("android_id", androidId);
                }
                if(!TextUtils.isEmpty(oaid)) {
                    identifierMap.put("android_oaid", oaid);
                }
                if(!TextUtils.isEmpty(vaid)) {
                    identifierMap.put("android_vaid", vaid);
                }
                if(!TextUtils.isEmpty(aaid)) {
                    identifierMap.put("android_aaid", aaid);
                }
                if(identifierMap.isEmpty()) {
                    identifierMap = null;
                }

                //通知C++层
                JSystem.nativeOnDeviceIdentifierInited(identifierMap);
            }
        });

        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("packageName", AppInfoUtil.getPackageName());
        hashMap.put("appName", AppInfoUtil.getAppName());
        hashMap.put("versionName", AppInfoUtil.getVersionName());
        hashMap.put("versionCode", AppInfoUtil.getVersionCode());

        hashMap.put("brand", RomUtil.getBrand());
        hashMap.put("manufacturer", RomUtil.getManufacturer());
        hashMap.put("romVersion", RomUtil.getRomVersion());

        //从渠道号读取projectId和channelId
        try {
            // Looked up by reflection, so the class need not be present. If it is absent or the
            // call fails, the error is logged and projectId and channelId are left out.
            Class<?> HumeSDKCls = Class.forName("com.bytedance.hume.readapk.HumeSDK", true, AppInfoUtil.getAppClassLoader());
            Method getChannelMethod = HumeSDKCls.getMethod("getChannel", Context.class);
            String channel = (String) getChannelMethod.invoke(null, AppInfoUtil.getApplication());
            if(!TextUtils.isEmpty(channel)) {
                // For example, "12_34_x" gives projectId "12" and channelId "34". A channel
                // without an underscore sets neither.
                String[] channel_arr = channel.split("_");
                if(channel_arr != null && channel_arr.length >= 2) {
                    hashMap.put("projectId", channel_arr[0]);
                    hashMap.put("channelId", channel_arr[1]);
                }
            }
        }catch (Throwable t) {
            Logger.e(t);
        }

        //通知C++，预初始化准备部分信息完成
        JSystem.nativeOnPreInitFinish(hashMap);
        //前面的信息收集完SDK即初始化
        ThreadUtil.post(new Runnable() {
            @Override
            public void run() {
                SdkManager.getInstance().getPluginManager().preInitSdk();
            }
        });
    }

    public void init() {
        // Only non-empty values are included. Unlike the identifier map in preInit, an empty map
        // is sent as it is, not as null.
        HashMap<String, String> map = new HashMap<>();
        String androidId = AppInfoUtil.getAndroidId();
        if(!TextUtils.isEmpty(androidId)) {
            map.put("android_id", androidId);
        }
        String meid = AppInfoUtil.getMeid();
        if(!TextUtils.isEmpty(meid)) {
            map.put("meid", meid);
        }
        String imei = AppInfoUtil.getImei();
        if(!TextUtils.isEmpty(imei)) {
            map.put("imei", imei);
        }
        String imsi = AppInfoUtil.getImsi();
        if(!TextUtils.isEmpty(imsi)) {
            map.put("imsi", imsi);
        }
        String wifiMac = AppInfoUtil.getWifiMac();
        if(!TextUtils.isEmpty(wifiMac)) {
            map.put("wifiMac", wifiMac);
        }

        //通知C++ init完成
        JSystem.nativeOnInitFinish(map);
        //初始化阿里云设备
        initAliyunDevice();
    }

    /**
     * Set before init starts and reset only when the SDK reports a failing code, so concurrent or
     * later calls do nothing while an attempt is running or after it succeeded.
     */
    private boolean sIsAliyunDeviceInited = false;
    //初始化阿里云设备
    public void initAliyunDevice(){
        if(sIsAliyunDeviceInited) {
            return;
        }
        sIsAliyunDeviceInited = true;

        // A missing or empty app key, or an absent SDK class, stores an empty token. In that case
        // the flag stays true, so no retry ever happens.
        String AliyunDevice_appKey = getProperty("AliyunDevice_appKey");
        if(TextUtils.isEmpty(AliyunDevice_appKey)) {
            JSystem.nativeSetProperty("aliyun_deviceToken", "");
            return;
        }
        try {
            Class.forName("net.security.device.api.SecurityDevice");
        } catch (ClassNotFoundException e) {
            JSystem.nativeSetProperty("aliyun_deviceToken", "");
            return;
        }

        Context context = sdkManager.getApplication();
        SecurityDevice.getInstance().init(context, AliyunDevice_appKey, new SecurityInitListener() {
            public void onInitFinish(final int code) {
                // 10000 means success. The token is then fetched on a new thread, and an empty
                // token is stored if there is no session or its code is not 10000.
                if (code == 10000) {
                    new Thread() {
                        public void run() {
                            SecuritySession session = SecurityDevice.getInstance().getSession();
                            if (session != null) {
                                if (10000 == session.code) {
                                    JSystem.nativeSetProperty("aliyun_deviceToken", session.session);
                                } else {
                                    JSystem.nativeSetProperty("aliyun_deviceToken", "");
                                }
                            } else {
                                JSystem.nativeSetProperty("aliyun_deviceToken", "");
                            }
                        }
                    }.start();
                } else {
                    // The flag is cleared first so that the retry 3000 ms later gets past the
                    // guard.
                    sIsAliyunDeviceInited = false;
                    ThreadUtil.getHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            initAliyunDevice();
                        }
                    }, 3000L);
                }
            }
        });
    }

    public boolean hasProperty(String key) {
        return JSystem.nativeHasProperty(key);
    }

    public String getProperty(String key) {
        return JSystem.nativeGetProperty(key);
    }

    /**
     * A missing key or an unparsable value returns def; for example, "abc" gives def.
     */
    public int getPropertyInt(String key, int def) {
        if(!hasProperty(key)) {
            return def;
        }

        try {
            return Integer.parseInt(getProperty(key));
        } catch (Throwable t){
            return def;
        }
    }

    /**
     * A missing or empty value returns def. A numeric value is true unless it is 0, so "2" gives
     * true. Anything else goes through Boolean.parseBoolean, so "TRUE" gives true while "yes"
     * gives false, not def.
     */
    public boolean getPropertyBoolean(String key, boolean def) {
        if(!hasProperty(key)) {
            return def;
        }

        String value = getProperty(key);
        if(TextUtils.isEmpty(value)) {
            return def;
        }

        try {
            int intVal = Integer.parseInt(getProperty(key));
            return intVal != 0;
        } catch (Throwable t1) {
            try {
                return Boolean.parseBoolean(getProperty(key));
            } catch (Throwable t2){
                return def;
            }
        }
    }

    public boolean isDebug() {
        // Only the value 1 counts. A value of "true" fails the integer parse and falls back to 0,
        // which gives false.
        return getPropertyInt("debug", 0) == 1;
    }

    public boolean isDevelopmentDevice() {
        return getPropertyInt("developmentDevice", 0) == 1;
    }

    public int getNetWorkState() {
        return JSystem.getNetWorkState();
    }

    public String getExtPath() {
        return "";
    }

    public String getWritablePath() {
        return "";
    }

    public String getDeviceId() {
        return JSystem.nativeGetDeviceId();
    }

    public String getDeviceUserId() {
        return JSystem.nativeGetDeviceUserId();
    }

    public String getDeviceUserToken() {
        return JSystem.nativeGetDeviceUserToken();
    }

    public String getWifiMac() {
        return JSystem.nativeGetProperty("wifiMac");
    }
    public String getAndroidId() {
        return JSystem.nativeGetProperty("android_id");
    }
    public String getMeid() {
        return JSystem.nativeGetProperty("meid");
    }
    public String getImei() {
        return JSystem.nativeGetProperty("imei");
    }
    public String getImsi() {
        return JSystem.nativeGetProperty("imsi");
    }
    public String getOAID() {
        return JSystem.nativeGetProperty("android_oaid");
    }
    public String getVAID() {
        return JSystem.nativeGetProperty("android_vaid");
    }
    public String getAAID() {
        return JSystem.nativeGetProperty("android_aaid");
    }

    public String getModel() {
        return JSystem.nativeGetProperty("model");
    }

    public int getOSVersion() {
        return getPropertyInt("osVersion", 0);
    }

    public String getPackageName() {
        return JSystem.nativeGetProperty("packageName");
    }

    public String getAppName() {
        return JSystem.nativeGetProperty("appName");
    }

    public int getTargetSdkVersion() {
        // Read directly from the application's ApplicationInfo, not from the native property
        // store.
        return sdkManager.getApplication().getApplicationInfo().targetSdkVersion;
    }

    public String getVersionName() {
        return JSystem.nativeGetProperty("versionName");
    }

    public String getVersionCode() {
        return JSystem.nativeGetProperty("versionCode");
    }

    public String getAppid() {
        return JSystem.nativeGetProperty("appId");
    }

    public String getProjectId() {
        return JSystem.nativeGetProperty("projectId");
    }
    public String getChannelId() {
        return JSystem.nativeGetProperty("channelId");
    }

    public int px2dp(float px) {
        return AppInfoUtil.px2dp(px);
    }

    public boolean isScreenLandScape(Context context) {
        return AppInfoUtil.isScreenLandScape(context);
    }

    /**
     * Prefixes the native device id with "android_"; for example, an id of "abc" gives
     * "android_abc".
     */
    public String getUserId() {
        return "android_" + getDeviceId();
    }
}
