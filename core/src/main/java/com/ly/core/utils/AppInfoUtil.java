/*
 * Gathers process, package, screen, device and app facts for the SDK, mostly through static caches
 * that are filled on first call and never cleared. Process facts start from the current
 * ActivityThread: getActivityThread feeds getApplication, which in turn feeds getPackageName,
 * getPackageInfo and the permission and install checks, so init(context) only spares the
 * reflective lookup. Device identifiers try the native JSystem property first and use a platform
 * API only when the matching public enable flag allows it; the wifiMac, meid and imei flags switch
 * themselves off after one attempt. Many other getters just forward to the SdkSystem or plugin
 * services held by SdkManager.
 */
package com.ly.core.utils;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityThread;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Process;
import android.text.TextUtils;

import com.ly.core.SdkManager;
import com.ly.core.SdkSystem;
import com.ly.core.jni.JSystem;
import com.ly.core.sys.Reflection;
import com.ly.core.sys.SystemDeviceInfo;
import com.ly.core.sys.SystemReflect;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.lang.reflect.Field;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AppInfoUtil {

    //region 包信息

    private static Object activityThread;
    /**
     * Lazily filled caches for the getters below. A null value means not yet computed, so a getter
     * that ends up storing null tries again on its next call.
     */
    private static String packageName;
    private static String processName;
    private static Application application;
    private static PackageInfo packageInfo;
    private static String appName;
    private static String versionName;
    private static String versionCode;
    private static Integer targetSdkVersion;
    /**
     * Filled once by getLaunchActivityNameList and kept even when empty, so a lookup that failed
     * is not retried.
     */
    private static List<String> launchActivityNameList;
    /**
     * Stays null until setMainActivity is called; while it is null, isMainActivity answers false
     * for every activity.
     */
    private static List<String> mainActivityNameList;

    /**
     * Replaces any earlier list, and a null argument gives an empty list. Only exact class names
     * are stored, so a subclass of a listed activity does not count as a main activity.
     */
    public static void setMainActivity(List<Class<? extends Activity>> activityClassList) {
        mainActivityNameList = new ArrayList<>();
        if (activityClassList != null) {
            for (Class<? extends Activity> activityClass : activityClassList) {
                mainActivityNameList.add(activityClass.getName());
            }
        }
    }

    /**
     * A null context is ignored and any earlier value is kept. A non-Application context is
     * reduced to its application context, which the cast assumes is an Application.
     */
    public static void init(Context context) {
        if (context != null) {
            if (context instanceof Application) {
                application = (Application) context;
            } else {
                application = (Application) context.getApplicationContext();
            }
        }
    }

    /**
     * 应用的类加载器
     */
    public static ClassLoader getAppClassLoader() {
        return SdkManager.getInstance().getAppClassLoader();
    }

    public static ClassLoader getSystemClassLoader() {
        return SdkManager.getInstance().getAppClassLoader();
    }

    /**
     * 获取当前的ActivityThread
     */
    public static Object getActivityThread() {
        // Looked up once and then cached. Any Throwable from the direct hidden-API call sends it
        // to a reflective call of the same static method. When neither yields an object a
        // NullPointerException is thrown, so a caller never gets null back.
        if (activityThread == null) {
            try {
                //不是所有手机都支持 currentActivityThread 方法
                activityThread = ActivityThread.currentActivityThread();
            } catch (Throwable e) {
                Class ActivityThreadClass = SystemReflect.findClass("android.app.ActivityThread");
                if (ActivityThreadClass == null)
                    throw new NullPointerException("android.app.ActivityThread not find");
                activityThread = SystemReflect.invoke(ActivityThreadClass, null, "currentActivityThread");
                if (activityThread == null)
                    throw new NullPointerException("currentActivityThread() is null");
            }
        }
        return activityThread;
    }

    /**
     * 获取application
     */
    public static Application getApplication() {
        // Without an earlier init call, ActivityThread's static currentApplication is invoked by
        // reflection. If that returns null, nothing is cached and the lookup repeats on the next
        // call.
        if (application == null) {
            Object activityThread = getActivityThread();
            application = (Application) SystemReflect.invoke(activityThread.getClass(), null, "currentApplication");
        }
        return application;
    }

    /**
     * 获取当前包名
     */
    public static String getPackageName() {
        // Prefers the Application's own package name. ActivityThread.currentPackageName is asked
        // by reflection only when no Application is found.
        if (packageName == null) {
            Application application = getApplication();
            if (application != null) {
                packageName = application.getPackageName();
            } else {
                Object activityThread = getActivityThread();
                packageName = (String) SystemReflect.invoke(activityThread.getClass(), null, "currentPackageName");
            }
        }
        return packageName;
    }

    /**
     * 获取当前进程名
     */
    public static String getProcessName() {
        // Tries three sources in order. On API 28 and later it uses Application.getProcessName;
        // before that it calls the ActivityThread methods currentProcessName and then
        // getProcessName by reflection. Last comes /proc/<pid>/cmdline for this process, used only
        // when the earlier sources gave null.
        if (processName == null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                processName = Application.getProcessName();
            } else {
                Object activityThread = getActivityThread();
                processName = (String) SystemReflect.invoke(activityThread.getClass(), null, "currentProcessName");
                if (processName == null) processName = (String) SystemReflect.invoke(activityThread.getClass(), null, "getProcessName");
            }
            if (processName == null) {
                processName = getProcessName(Process.myPid());
            }
        }
        return processName;
    }

    /**
     * 根据pid获取进程名
     */
    public static String getProcessName(int pid) {
        // cmdline holds the name followed by NUL bytes, and trim drops them because NUL is below
        // the space character; e.g. "com.example:push\0" becomes "com.example:push". A missing
        // file, an empty one (readLine gives null) or any read error returns null.
        File file = new File("/proc/" + pid + "/cmdline");
        try (BufferedReader mBufferedReader = new BufferedReader(new FileReader(file))) {
            String processName = mBufferedReader.readLine().trim();
            return processName;
        } catch (Throwable e) {
            return null;
        }
    }

    public static boolean isBackground() {
        return  SdkManager.getInstance().isBackground;
    }

    /**
     * 判断是否主进程
     */
    public static boolean isMainProcess() {
        // A process counts as main when its name equals the package name; e.g. "com.example"
        // matches but "com.example:push" does not.
        if (TextUtils.equals(AppInfoUtil.getPackageName(), AppInfoUtil.getProcessName())) return true;
        return false;
    }

    public static List<String> getLaunchActivityNameList() {
        if (launchActivityNameList != null) return launchActivityNameList;
        // The list is created before the query, so even when an exception is thrown an empty list
        // stays cached and later calls return it without retrying.
        launchActivityNameList = new ArrayList<>();
        try {
            // Takes the Application from SdkManager rather than from getApplication, resolves the
            // package's launcher intent and adds the class name of each activity that matches it.
            PackageManager packageManager = SdkManager.getInstance().getApplication().getPackageManager();
            Intent launchIntent = packageManager.getLaunchIntentForPackage(AppInfoUtil.getPackageName());
            if (launchIntent != null) {
                List<ResolveInfo> launchResolveInfoList = packageManager.queryIntentActivities(launchIntent, 0);
                if (launchResolveInfoList != null) {
                    for (ResolveInfo launchResolveInfo : launchResolveInfoList) {
                        ActivityInfo activityInfo = launchResolveInfo.activityInfo;
                        launchActivityNameList.add(activityInfo.name);
                    }
                }
            }
        } catch (Exception x) {
        }
        return launchActivityNameList;
    }

    /**
     * 是否Launch Activity
     */
    public static boolean isLaunchActivity(Activity activity) {
        if (activity != null) {
            List<String> launchActivityNameList = getLaunchActivityNameList();
            if (launchActivityNameList != null) {
                for (String launchActivityName : launchActivityNameList) {
                    // Compares full class names exactly, using only the activity's runtime class.
                    if (launchActivityName.equals(activity.getClass().getName())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * 是否Main Activity，如果没通过setMainActivity定义，总是false
     */
    public static boolean isMainActivity(Activity activity) {
        if (mainActivityNameList != null && activity != null) {
            for (String mainActivityName : mainActivityNameList) {
                if (mainActivityName.equals(activity.getClass().getName())) {
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean isInMainActivity() {
        // With no current activity the answer is false, because isMainActivity rejects null.
        Activity activity = SdkManager.getInstance().getCurrentActivity();
        return isMainActivity(activity);
    }

    //endregion


    //region 屏幕

    private static Integer screenOrientation = null;

    /**
     * Returns the manifest orientation of the first activity that resolves the launch intent. The
     * raw value is kept as is, even if it is neither portrait nor landscape. When nothing resolves
     * or the lookup throws, SCREEN_ORIENTATION_PORTRAIT is stored, so every call after the first
     * returns the cached value.
     */
    public static int getScreenOrientation() {
        if (screenOrientation == null) {
            try {
                PackageManager packageManager = SdkManager.getInstance().getApplication().getPackageManager();
                Intent launchIntent = packageManager.getLaunchIntentForPackage(AppInfoUtil.getPackageName());
                if (launchIntent != null) {
                    List<ResolveInfo> launchResolveInfoList = packageManager.queryIntentActivities(launchIntent, 0);
                    if (launchResolveInfoList != null) {
                        for (ResolveInfo launchResolveInfo : launchResolveInfoList) {
                            ActivityInfo activityInfo = launchResolveInfo.activityInfo;
                            screenOrientation = activityInfo.screenOrientation;
                            break;
                        }
                    }
                }
            } catch (Exception x) {
            }
            if (screenOrientation == null) screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        }
        return screenOrientation;
    }

    /**
     * 判断当前界面是否竖屏
     */
    public static boolean isScreenPortrait() {
        // Uses whatever activity SdkManager currently reports.
        return isScreenPortrait(SdkManager.getInstance().getCurrentActivity());
    }

    public static int getScreenOrientation(Context context) {
        // Reads the live configuration rather than the manifest. Anything other than landscape, an
        // undefined orientation included, maps to SCREEN_ORIENTATION_PORTRAIT.
        Configuration configuration = context.getResources().getConfiguration();
        if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) return ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    }

    /**
     * 判断当前界面是否竖屏，有可能旋转判断不了
     */
    public static boolean isScreenPortrait(Context context) {
        // Missing Resources or a missing Configuration counts as portrait, so the default answer
        // is true.
        if (context.getResources() != null) {
            Configuration configuration = context.getResources().getConfiguration();
            if (configuration != null) {
                return configuration.orientation == Configuration.ORIENTATION_PORTRAIT;
            }
        }
        return true;
    }

    /**
     * 判断当前界面是否横屏
     */
    public static boolean isScreenLandScape(Context context) {
        // Plain negation of isScreenPortrait. A configuration with an undefined orientation
        // therefore reports landscape, while missing resources report not landscape.
        return !isScreenPortrait(context);
    }

    public static int dp2px(float dp) {
        // Uses the system display density, not an activity's; e.g. at density 2.75, 10 dp gives
        // 27.5, which rounds to 28 px.
        final float scale = Resources.getSystem().getDisplayMetrics().density;
        return Math.round(dp * scale);
    }

    public static int px2dp(float px) {
        // Inverse of dp2px; at density 2.75, 28 px gives 10.18, which rounds to 10 dp, so a round
        // trip can drift by a fraction.
        final float scale = Resources.getSystem().getDisplayMetrics().density;
        return Math.round(px / scale);
    }

    //endregion


    //region System

    public static boolean hasProperty(String key) {
        // The property and identity getters in this region forward to the SdkSystem held by
        // SdkManager and add no caching of their own.
        SdkSystem sdkSystem = SdkManager.getInstance().getSystem();
        return sdkSystem.hasProperty(key);
    }

    public static String getProperty(String key) {
        SdkSystem sdkSystem = SdkManager.getInstance().getSystem();
        return sdkSystem.getProperty(key);
    }

    public static int getPropertyInt(String key, int defValue) {
        try {
            // A null, empty or non-numeric property makes parseInt throw, and the method falls
            // through to defValue.
            return Integer.parseInt(getProperty(key));
        } catch (Throwable t) {
        }
        return defValue;
    }

    public static boolean getPropertyBoolean(String key, boolean defValue) {
        String value = getProperty(key);
        // A null or empty value returns defValue before any parsing.
        if (TextUtils.isEmpty(value)) return defValue;
        try {
            // Numbers are tried first: any non-zero integer is true, e.g. "2" gives true and "0"
            // gives false.
            int valueInt = Integer.parseInt(getProperty(key));
            return valueInt != 0;
        } catch (Throwable t) {
        }
        try {
            // Non-numeric text is true only for "true" in any letter case; other text such as
            // "yes" gives false, not defValue.
            return Boolean.parseBoolean(getProperty(key));
        } catch (Throwable t) {
        }
        return defValue;
    }

    public static boolean isDebug() {
        SdkSystem sdkSystem = SdkManager.getInstance().getSystem();
        return sdkSystem.isDebug();
    }

    public static boolean isDevelopmentDevice() {
        SdkSystem sdkSystem = SdkManager.getInstance().getSystem();
        return sdkSystem.isDevelopmentDevice();
    }

    public static String getDeviceId() {
        SdkSystem sdkSystem = SdkManager.getInstance().getSystem();
        return sdkSystem.getDeviceId();
    }

    public static String getDeviceUserId() {
        SdkSystem sdkSystem = SdkManager.getInstance().getSystem();
        return sdkSystem.getDeviceUserId();
    }

    public static String getDeviceUserToken() {
        SdkSystem sdkSystem = SdkManager.getInstance().getSystem();
        return sdkSystem.getDeviceUserToken();
    }

    /**
     * An empty string, whether from native or left after a failed API read, is cached as is. A
     * null result stays null, so the native lookup runs again on the next call.
     */
    private static String wifiMac;
    //是否允许API获取wifiMac
    public static boolean enableGetWifiMac = false;

    public static String getWifiMac() {
        if (wifiMac == null) {
            //尝试直接C++获取
            wifiMac = JSystem.nativeGetProperty("wifiMac");
            //尝试从系统接口获取
            if (enableGetWifiMac && TextUtils.isEmpty(wifiMac)) {
                // The flag is cleared before the attempt, so the platform API is tried at most
                // once unless a caller sets it again.
                enableGetWifiMac = false;
                if (AppInfoUtil.checkPermission(Manifest.permission.INTERNET) == PackageManager.PERMISSION_GRANTED) {
                    try {
                        List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
                        for (NetworkInterface nif : all) {
                            // Only the interface named wlan0, in any letter case, is read.
                            if (!nif.getName().equalsIgnoreCase("wlan0")) continue;
                            byte[] macBytes = null;
                            // Reads the private hardwareAddr field of NetworkInterface by
                            // reflection. If the field is absent, macBytes stays null and nothing
                            // is stored.
                            Field hardwareAddrField = Reflection.getDeclaredFieldNoException(NetworkInterface.class, "hardwareAddr");
                            if (hardwareAddrField != null) {
                                hardwareAddrField.setAccessible(true);
                                macBytes = (byte[]) hardwareAddrField.get(nif);
                            }
                            if (macBytes != null) {
                                StringBuilder sb = new StringBuilder();
                                // Each byte becomes two upper-case hex digits and a colon,
                                // negative bytes included; e.g. {0x0A, (byte) 0xFF} gives
                                // "0A:FF:", and the trailing colon is then removed to leave
                                // "0A:FF".
                                for (byte b : macBytes) {
                                    sb.append(String.format("%02X:", b));
                                }
                                if (sb.length() > 0) sb.deleteCharAt(sb.length() - 1);
                                wifiMac = sb.toString();
                            }
                        }
                    } catch (Exception e) {
                        Logger.i(e);
                    }
                }
            }
        }
        return wifiMac;
    }

    private static String androidId;
    //是否允许API获取androidId
    public static boolean enableGetAndroidId = true;

    /**
     * The system API is asked only when the native value is null or empty and enableGetAndroidId
     * is set. Any non-null result is cached, including an empty string.
     */
    public static String getAndroidId() {
        if (androidId == null) {
            //尝试直接C++获取
            if (TextUtils.isEmpty(androidId = JSystem.nativeGetProperty("android_id")) && enableGetAndroidId) {
                //尝试从系统接口获取
                androidId = SystemDeviceInfo.getAndroidId(getApplication());
            }
        }
        return androidId;
    }

    private static String meid;
    //是否允许API获取meid
    public static boolean enableGetMeid = false;

    public static String getMeid() {
        if (meid == null) {
            //尝试从C++获取
            meid = JSystem.nativeGetProperty("meid");
            //尝试从系统接口获取
            if (enableGetMeid && TextUtils.isEmpty(meid)) {
                // Cleared before the call, so the system API is tried at most once unless a caller
                // re-enables it. If that call returns null, later calls only repeat the native
                // lookup.
                enableGetMeid = false;
                meid = SystemDeviceInfo.getMeid();
            }
        }
        return meid;
    }

    private static String imei;
    //是否允许API获取imei
    public static boolean enableGetImei = false;

    public static String getImei() {
        if (imei == null) {
            //尝试从C++获取
            imei = JSystem.nativeGetProperty("imei");
            //尝试从系统接口获取
            if (enableGetImei && TextUtils.isEmpty(imei)) {
                // Same one-shot pattern as getMeid: the flag is set to false before the system API
                // is asked.
                enableGetImei = false;
                imei = SystemDeviceInfo.getImei();
            }
        }
        return imei;
    }

    private static String imsi;
    //是否允许API获取imsi
    public static boolean enableGetImsi = false;

    public static String refreshImsi() {
        // Always asks the system again and overwrites the cache. When the subscriber id is null or
        // empty, the SIM operator value is used instead.
        imsi = SystemDeviceInfo.getImsi();
        if (TextUtils.isEmpty(imsi)) {
            imsi = SystemDeviceInfo.getSimOperator();
        }
        return imsi;
    }

    public static String getImsi() {
        if (imsi == null) {
            imsi = JSystem.nativeGetProperty("imsi");
            // Unlike the other identifiers, only a null native value leads on to the API, and an
            // empty native string is cached as is. When the API path runs and still gives null, an
            // empty string is stored so it is not retried. With the flag off, null stays and the
            // native lookup repeats on each call.
            if (imsi == null) {
                if (enableGetImsi) {
                    imsi = refreshImsi();
                    if (imsi == null) imsi = "";
                }
            }
        }
        return imsi;
    }

    public static String getOAID() {
        SdkSystem sdkSystem = SdkManager.getInstance().getSystem();
        return sdkSystem.getOAID();
    }

    public static String getVAID() {
        SdkSystem sdkSystem = SdkManager.getInstance().getSystem();
        return sdkSystem.getVAID();
    }

    public static String getAAID() {
        SdkSystem sdkSystem = SdkManager.getInstance().getSystem();
        return sdkSystem.getAAID();
    }

    private static String model;

    public static String getModel() {
        if (model == null) {
            model = JSystem.nativeGetProperty("model");
            // Only null falls back to Build.MODEL; an empty native value is kept.
            if (model == null) {
                model = Build.MODEL;
            }
        }
        return model;
    }

    private static int osVersion = 0;

    public static int getOSVersion() {
        // Zero doubles as not-yet-read, so a property of 0, a missing one or one that fails to
        // parse gives Build.VERSION.SDK_INT. For example, with no osVersion property on an API 33
        // device this returns 33.
        if (osVersion == 0) {
            osVersion = getPropertyInt("osVersion", 0);
            if (osVersion == 0) {
                osVersion = Build.VERSION.SDK_INT;
            }
        }
        return osVersion;
    }

    //endregion


    //region App信息

    public static PackageInfo getPackageInfo() {
        // Also fills appName (the label, a literal or a resource), versionName and versionCode,
        // whose getters return null until this succeeds.
        if (packageInfo == null) {
            Application application = getApplication();
            // Any exception here, including an unknown package, is caught and logged. packageInfo
            // then stays null, so the next call tries again.
            try {
                PackageManager packageManager = application.getPackageManager();
                packageInfo = packageManager.getPackageInfo(AppInfoUtil.getPackageName(), 0);
                if (packageInfo != null) {
                    // loadLabel gives a CharSequence that is turned into a String. versionCode
                    // comes from the int field, e.g. 12 becomes "12".
                    appName = String.valueOf(packageInfo.applicationInfo.loadLabel(packageManager));
                    versionName = packageInfo.versionName;
                    versionCode = String.valueOf(packageInfo.versionCode);
                }
            } catch (Exception e) {
                Logger.i(e);
            }
        }
        return packageInfo;
    }

    public static String getAppName() {
        getPackageInfo();
        return appName;
    }

    public static int getTargetSdkVersion() {
        if (targetSdkVersion == null) {
            // Read from the Application's ApplicationInfo and cached on the first call.
            targetSdkVersion = AppInfoUtil.getApplication().getApplicationInfo().targetSdkVersion;
        }
        return targetSdkVersion;
    }

    public static String getVersionName() {
        getPackageInfo();
        return versionName;
    }

    public static String getVersionCode() {
        getPackageInfo();
        return versionCode;
    }

    public static String getAppId() {
        SdkSystem sdkSystem = SdkManager.getInstance().getSystem();
        return sdkSystem.getAppid();
    }

    public static String getAppProjectId() {
        SdkSystem sdkSystem = SdkManager.getInstance().getSystem();
        return sdkSystem.getProjectId();
    }

    public static String getAppChannelId() {
        SdkSystem sdkSystem = SdkManager.getInstance().getSystem();
        return sdkSystem.getChannelId();
    }

    public static String getUserId() {
        SdkSystem sdkSystem = SdkManager.getInstance().getSystem();
        return sdkSystem.getUserId();
    }

    public static long getActivateTime() {
        // Read straight from a field of the analytics plugin service on each call, with no caching
        // here.
        return SdkManager.getInstance().getPluginManager().getAnalyticsPluginService().App_ActivateTime;
    }

    public static long getLTVSum() {
        return SdkManager.getInstance().getPluginManager().getAnalyticsPluginService().App_LTVSum;
    }

    public static boolean checkAppInstalled(String packageName) {
        try {
            // getPackageInfo throws when the package is unknown to the PackageManager; the catch
            // turns that into false.
            PackageInfo packageInfo = AppInfoUtil.getApplication().getPackageManager().getPackageInfo(packageName, 0);
            if (packageInfo != null) return true;
        } catch (Exception e) {
        }
        return false;
    }

    public static int checkPermission(String permission) {
        // Checks against this process's pid and uid and returns PackageManager.PERMISSION_GRANTED
        // or PERMISSION_DENIED.
        return AppInfoUtil.getApplication().checkPermission(permission, Process.myPid(), Process.myUid());
    }

    //endregion

}
