/*
 * Static readers of device identifiers from the platform settings and the telephony service. Each
 * wraps its platform call in a catch of Throwable and returns null on failure. Denied permissions,
 * a missing telephony service and unsupported API levels therefore all yield null instead of an
 * exception.
 */
package com.ly.core.sys;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.ly.core.utils.AppInfoUtil;

/**
 * Device identifiers from the platform; null where it refuses (no permission, no telephony).
 */
@SuppressLint({"HardwareIds", "MissingPermission"})
public class SystemDeviceInfo {

    public static String getAndroidId(Context context) {
        try {
            return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Throwable e) {
            return null;
        }
    }

    private static TelephonyManager getTelephonyManager() {
        // Uses the Application held by AppInfoUtil. If that or the service is null, the caller's
        // catch turns the resulting exception into null.
        return (TelephonyManager) AppInfoUtil.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
    }

    public static String getMeid() {
        try {
            // getMeid exists only from API 26 (O), so earlier versions return null without calling
            // it.
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? getTelephonyManager().getMeid() : null;
        } catch (Throwable e) {
            return null;
        }
    }

    public static String getImei() {
        try {
            TelephonyManager tm = getTelephonyManager();
            // From API 26 getImei is used, and getDeviceId on earlier versions.
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? tm.getImei() : tm.getDeviceId();
        } catch (Throwable e) {
            return null;
        }
    }

    public static String getImsi() {
        try {
            return getTelephonyManager().getSubscriberId();
        } catch (Throwable e) {
            return null;
        }
    }

    // The operator code of the SIM; the platform returns an empty string when none is available.
    public static String getSimOperator() {
        try {
            return getTelephonyManager().getSimOperator();
        } catch (Throwable e) {
            return null;
        }
    }
}
