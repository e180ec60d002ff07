/*
 * Identifies the phone's ROM vendor and its version. Each isX check matches Build.MANUFACTURER or
 * Build.BRAND against vendor names, ignoring case, and several checks also accept a non-empty
 * vendor system property, so a device with an unexpected brand is still recognized by its ROM
 * property. getRomVersion returns the first non-empty property in VERSION_PROPS order and falls
 * back to Build.DISPLAY.
 */
package com.ly.core.utils;

import android.os.Build;
import android.os.SystemProperties;
import android.text.TextUtils;

/**
 * 判断手机的ROM: 由Build的厂商、品牌和ROM的系统属性得出。
 */
public class RomUtil {

    /** 各ROM的版本属性,按此顺序取第一个有值的 */
    private static final String[] VERSION_PROPS = {
            "ro.build.version.emui", "ro.miui.ui.version.name", "ro.vivo.os.build.display.id",
            "ro.build.version.opporom", "ro.build.nubia.rom.name", "ro.com.zui.version",
            "ro.build.freeme.label"
    };

    public static String getBrand() {
        return Build.BRAND;
    }

    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    /**
     * 取ROM的版本属性,没有时取Build.DISPLAY(魅族Flyme的版本即在此)。
     */
    public static String getRomVersion() {
        // Order matters: on a device that sets two of these properties the earlier key wins, so an
        // EMUI value is returned before a MIUI one.
        for (String key : VERSION_PROPS) {
            String value = getProp(key);
            if (!TextUtils.isEmpty(value)) {
                return value;
            }
        }
        return Build.DISPLAY;
    }

    public static boolean isHuawei() {
        return is("huawei", "honor") || hasProp("ro.build.version.emui");
    }

    public static boolean isXiaomi() {
        return is("xiaomi", "redmi") || hasProp("ro.miui.ui.version.name");
    }

    public static boolean isVivo() {
        // This checks ro.vivo.os.version, which is a different key from the vivo entry in
        // VERSION_PROPS.
        return is("vivo") || hasProp("ro.vivo.os.version");
    }

    public static boolean isOppo() {
        return is("oppo", "realme", "oneplus") || hasProp("ro.build.version.opporom");
    }

    public static boolean isMeizu() {
        return is("meizu") || (Build.DISPLAY != null && Build.DISPLAY.toLowerCase().contains("flyme"));
    }

    public static boolean isNubia() {
        return is("nubia");
    }

    public static boolean isZte() {
        return is("zte");
    }

    public static boolean isLenovo() {
        return is("lenovo", "zuk") || hasProp("ro.com.zui.version");
    }

    public static boolean isCoolpad() {
        return is("coolpad");
    }

    public static boolean isCoosea() {
        return is("coosea");
    }

    public static boolean isFreeme() {
        return hasProp("ro.build.freeme.label");
    }

    public static boolean isSamsung() {
        return is("samsung");
    }

    public static boolean isAsus() {
        return is("asus");
    }

    /** 厂商或品牌是names之一(不分大小写) */
    private static boolean is(String... names) {
        for (String name : names) {
            // Calling equalsIgnoreCase on the name, not on the Build field, means a null
            // MANUFACTURER or BRAND fails to match instead of throwing.
            if (name.equalsIgnoreCase(Build.MANUFACTURER) || name.equalsIgnoreCase(Build.BRAND)) {
                return true;
            }
        }
        return false;
    }

    private static boolean hasProp(String key) {
        return !TextUtils.isEmpty(getProp(key));
    }

    private static String getProp(String key) {
        try {
            // SystemProperties is a hidden platform API. Any failure to call it is caught, and the
            // check reads as "no property" rather than crashing.
            return SystemProperties.get(key);
        } catch (Throwable t) {
            return null;
        }
    }
}
