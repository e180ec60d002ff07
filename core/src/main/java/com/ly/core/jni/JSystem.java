/*
 * Static bridge between native code and the Android side of the SDK. The native methods let Java
 * read and set properties, fetch device identifiers, forward lifecycle and scene events and issue
 * HTTP requests. The Java methods carry out platform work such as posting init steps, reading
 * network state and safe insets, showing toasts, vibrating, copying to the clipboard and opening a
 * browser. Property listeners wait in a map keyed by property name until onSetProperty is called
 * for that key. The nested Internal class holds the Android calls, and its HTTP helpers move
 * native results onto the main thread.
 */
package com.ly.core.jni;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.text.TextUtils;

import com.ly.core.SdkManager;
import com.ly.core.utils.AppInfoUtil;
import com.ly.core.utils.HttpUtil;
import com.ly.core.utils.Logger;
import com.ly.core.utils.Rect;
import com.ly.core.utils.SafeInsetsUtils;
import com.ly.core.utils.ThreadUtil;
import com.ly.core.utils.ToastUtil;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class JSystem {

    public static native boolean nativeHasProperty(String propName);
    public static native String nativeGetProperty(String propName);
    public static native void nativeSetProperty(String propName, String propValue);
    public static native void nativeSetProperty(String propName, int propValue);

    public static native String nativeGetDeviceId();
    public static native String nativeGetDeviceUserId();
    public static native String nativeGetDeviceUserToken();

    public static native void nativeDispatchAppCallback();

    public static native void nativeSetAppCallbackDispatch(Runnable mCallbackDispatch, boolean isMultiThread);

    public static native void nativePrintLog(int level, String tag, String msg);

    public static native void nativeOnBecameForeground();
    public static native void nativeOnBecameBackground();

    public static native void nativeOnInitPermissionFinish();
    public static native void nativeOnDeviceIdentifierInited(Map<String, String> deviceInfo);

    public static native void nativeOnPreInitFinish(Map<String, String> deviceInfo);
    public static native void nativeOnInitFinish(Map<String, String> deviceInfo);

    public static native void nativeOnEnterLaunchScene();
    public static native void nativeOnEnterMainScene();

    private static native void nativeHttpGet(String url, int timeout, HttpUtil.RequestHttpCallback requestHttpCallback);
    private static native void nativeHttpPost(String url, String data, String contentType, int timeout, HttpUtil.RequestHttpCallback requestHttpCallback);

    public static native Field getDeclaredField(Class clazz, String name);
    public static native Method getDeclaredMethod(Class clazz, String name, Class<?>[] parmTypeArr);

    /**
     * Created lazily on the main thread at the first registration for a property that is not yet
     * set. onSetProperty removes each list as a whole, so a queued listener runs at most once.
     */
    private static Map<String, List<Runnable>> propertyListenerMap = null;

    public static void regPropertyListener(final String key, final Runnable listener) {
        regPropertyListener(key, listener, 0);
    }

    /**
     * The existence check and the queuing both run on the main thread. A listener therefore runs
     * right away if the property already exists, and is otherwise queued; registering the same
     * Runnable twice queues it twice.
     */
    public static void regPropertyListener(final String key, final Runnable listener, int timeout) {
        ThreadUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if(nativeHasProperty(key)) {
                    listener.run();
                }else {
                    if (propertyListenerMap == null) {
                        propertyListenerMap = new HashMap<>();
                    }
                    // Locking the map keeps registration and onSetProperty from changing a key's
                    // list at the same time.
                    synchronized (propertyListenerMap) {
                        List<Runnable> propertyListenerList = propertyListenerMap.get(key);
                        if (propertyListenerList == null) {
                            propertyListenerList = new ArrayList<>();
                            propertyListenerMap.put(key, propertyListenerList);
                        }
                        propertyListenerList.add(listener);
                    }
                }
            }
        });
    }

    /**
     * The list is taken out of the map under the lock before anything runs, so a second call for
     * the same key finds nothing and the listeners do not run twice. They run later on the main
     * thread, not on the caller's thread.
     */
    public static void onSetProperty(String key) {
        if(propertyListenerMap == null) {
            return;
        }
        synchronized (propertyListenerMap) {
            final List<Runnable> propertyListenerList = propertyListenerMap.get(key);
            if(propertyListenerList == null) {
                return;
            }
            propertyListenerMap.remove(key);
            ThreadUtil.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    for(Runnable propertyListener: propertyListenerList) {
                        propertyListener.run();
                    }
                }
            });
        }
    }

    /**
     * Posts the system pre-initialisation through ThreadUtil.post and returns at once; the
     * returned map is null in every case.
     */
    public static Map<String, String> preInit() {
        ThreadUtil.post(new Runnable() {
            @Override
            public void run() {
                SdkManager.getInstance().getSystem().preInit();
            }
        });

        return null;
    }

    public static void initPermission(final int autoRequestPermission) {
        ThreadUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                SdkManager.getInstance().getPluginManager().initPermission(true, autoRequestPermission);
            }
        });
    }

    /**
     * The AppInfoUtil flags are set synchronously, before init is posted, so they are in place
     * when init runs; enablePhoneInfo governs the three phone identifier flags together.
     */
    public static Map<String, String> init(boolean enablePhoneInfo, boolean enableWifiMac, boolean enableAndroidId) {
        AppInfoUtil.enableGetMeid = enablePhoneInfo;
        AppInfoUtil.enableGetImei = enablePhoneInfo;
        AppInfoUtil.enableGetImsi = enablePhoneInfo;
        AppInfoUtil.enableGetWifiMac = enableWifiMac;
        AppInfoUtil.enableGetAndroidId = enableAndroidId;
        ThreadUtil.post(new Runnable() {
            @Override
            public void run() {
                SdkManager.getInstance().getSystem().init();
            }
        });

        return null;
    }

    public static boolean isMainProcess() {
        return AppInfoUtil.isMainProcess();
    }

    public static boolean isInMainScene() {
        return AppInfoUtil.isInMainActivity();
    }

    // 2: wifi, 1: mobile, 0: other or unknown, -1: not connected
    public static int getNetWorkState() {
        // Any exception, such as a missing connectivity service, gives 0, the same result as an
        // unknown network type.
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) SdkManager.getInstance().getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            if(activeNetworkInfo != null) {
                if(activeNetworkInfo.isAvailable()) {
                    int type = activeNetworkInfo.getType();
                    if(type == ConnectivityManager.TYPE_WIFI) {
                        return 2;
                    } else if(type == ConnectivityManager.TYPE_MOBILE) {
                        return 1;
                    } else {
                        return 0;
                    }
                }else {
                    return -1;
                }
            }else {
                // With no active network it falls back to the mobile network's state: connected
                // gives 1 and anything else gives -1. If there is no mobile network info, the
                // resulting exception is caught and gives 0.
                NetworkInfo.State state = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState();
                return (state == NetworkInfo.State.CONNECTED)?1:-1;
            }
        }catch (Throwable e) {
            return 0;
        }
    }

    /**
     * Returns left, top, right and bottom in that order, or null when there is no activity or no
     * insets are found.
     */
    public static float[] getSafeInsets() {
        Activity curActivity = SdkManager.getInstance().getMainOrCurrentActivity();
        if(curActivity != null) {
            Rect safeInsetsRect = Internal.getSafeInsets(curActivity);
            if(safeInsetsRect != null) {
                float[] ret = new float[] {
                        safeInsetsRect.left,
                        safeInsetsRect.top,
                        safeInsetsRect.right,
                        safeInsetsRect.bottom,
                };
                return ret;
            }
        }
        return null;
    }

    public static boolean checkAppInstalled(String pkgName) {
        return AppInfoUtil.checkAppInstalled(pkgName);
    }

    public static void showToast(final String text) {
        ThreadUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                Internal.showToast(text);
            }
        });
    }

    public static boolean hasVibrator() {
        Context context = SdkManager.getInstance().getCurrentActivityOrApplication();
        return Internal.hasVibrator(context);
    }
    public static void vibrate(int milliseconds, int amplitude) {
        Context context = SdkManager.getInstance().getCurrentActivityOrApplication();
        Internal.vibrate(context, milliseconds, amplitude);
    }
    public static void cancelVibrate() {
        Context context = SdkManager.getInstance().getCurrentActivityOrApplication();
        Internal.cancelVibrate(context);
    }

    public static boolean copyToClipboard(final String text) {
        Context context = SdkManager.getInstance().getCurrentActivityOrApplication();
        return Internal.copyToClipboard(context, text);
    }

    public static boolean openSysWebBrowser(String url) {
        Context context = SdkManager.getInstance().getCurrentActivityOrApplication();
        return Internal.openSysWebBrowser(context, url);
    }

    /**
     * Returns an empty string, not null, when the storage directory can't be read.
     */
    public static String getExternalPath() {
        try {
            File externalFile = Environment.getExternalStorageDirectory();
            return externalFile.getAbsolutePath();
        }catch (Throwable e){
            return "";
        }
    }

    /**
     * Android-side implementations; the outer methods resolve a Context through SdkManager and
     * delegate here.
     */
    public static class Internal {

        /**
         * Checks the permission for this process's pid and uid against the application context and
         * returns the PackageManager grant or deny constant.
         */
        private static int checkSelfPermission(String permission) {
            Context context = SdkManager.getInstance().getApplication();
            return context.checkPermission(permission, android.os.Process.myPid(), android.os.Process.myUid());
        }

        /**
         * SubscriptionManager is reached by reflection. The getters are static, so the Class
         * object passed to invoke is ignored as the receiver. Each fallback is tried only when the
         * previous id is not usable, and any reflective failure stops the chain and returns the
         * last id obtained, or -1 if there is none.
         */
        private static int getSubId() {
            int subId = -1;
            try {
                // Default subscription id: data, then SMS, then voice, then the general default
                Class<?> SubscriptionManagerClass = Class.forName("android.telephony.SubscriptionManager");

                Method getDefaultDataSubscriptionId = SubscriptionManagerClass.getDeclaredMethod("getDefaultDataSubscriptionId");
                subId = (Integer)getDefaultDataSubscriptionId.invoke(SubscriptionManagerClass);
                if(!isUsableSubIdValue(subId)) {
                    Method getDefaultSmsSubscriptionId = SubscriptionManagerClass.getDeclaredMethod("getDefaultSmsSubscriptionId");
                    subId = (Integer)getDefaultSmsSubscriptionId.invoke(SubscriptionManagerClass);
                    if(!isUsableSubIdValue(subId)) {
                        Method getDefaultVoiceSubscriptionId = SubscriptionManagerClass.getDeclaredMethod("getDefaultVoiceSubscriptionId");
                        subId = (Integer)getDefaultVoiceSubscriptionId.invoke(SubscriptionManagerClass);
                        if(!isUsableSubIdValue(subId)) {
                            Method getDefaultSubscriptionId = SubscriptionManagerClass.getDeclaredMethod("getDefaultSubscriptionId");
                            subId = (Integer)getDefaultSubscriptionId.invoke(SubscriptionManagerClass);
                        }
                    }
                }
            }catch (Throwable e) {
            }
            return subId;
        }
        /**
         * Any reflective failure, such as the method not being found, counts as not usable.
         */
        private static boolean isUsableSubIdValue(int subId) {
            try {
                Class<?> SubscriptionManagerClass = Class.forName("android.telephony.SubscriptionManager");
                Method isUsableSubIdValue = SubscriptionManagerClass.getDeclaredMethod("isUsableSubIdValue", int.class);
                return (Boolean)isUsableSubIdValue.invoke(SubscriptionManagerClass, subId);
            }catch (Throwable e) {
                return false;
            }
        }

        public static void showToast(String text) {
            ToastUtil.show(text);
        }

        public static Rect getSafeInsets(Activity context) {
            return SafeInsetsUtils.getSafeInsets(context);
        }

        /**
         * Returns false for a null or empty url. Otherwise true means only that startActivity did
         * not throw; a url that no app handles ends in the catch and gives false.
         */
        public static boolean openSysWebBrowser(Context context, String url) {
            if(TextUtils.isEmpty(url)) {
                return false;
            }
            try {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                Uri content_url = Uri.parse(url);
                intent.setData(content_url);
                context.startActivity(intent);
                return true;
            }catch (Exception err) {
                Logger.i(err);
                return false;
            }
        }

        public static boolean hasVibrator(Context context) {
            Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            return vibrator.hasVibrator();
        }
        /*
                amplitude: 1..255, used on Android SDK >= 26
         */
        public static void vibrate(Context context, int milliseconds, int amplitude) {
            Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            // VibrationEffect exists from API 26. createOneShot throws IllegalArgumentException
            // for a non-positive duration or for an amplitude outside 1..255 other than
            // DEFAULT_AMPLITUDE, and nothing here catches it.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                vibrator.vibrate(VibrationEffect.createOneShot(milliseconds, amplitude));
            }else {
                vibrator.vibrate(milliseconds);
            }
        }
        public static void cancelVibrate(Context context) {
            Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            vibrator.cancel();
        }

        /**
         * First tries on the calling thread. If that throws, it posts the same work to the main
         * thread and still returns true, so the result does not reflect the outcome of that retry.
         */
        public static boolean copyToClipboard(Context context, final String text) {
            try {
                final ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData mClipData = ClipData.newPlainText("Label", text);
                cm.setPrimaryClip(mClipData);
                return true;
            }catch (Exception e) {
                // Retry on the main thread
                ThreadUtil.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            final ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                            ClipData mClipData = ClipData.newPlainText("Label", text);
                            cm.setPrimaryClip(mClipData);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                return true;
            }
        }

        /**
         * Wraps the callback so that native results are delivered on the main thread; a null
         * callback reaches native as null, and no result is delivered to Java.
         */
        public static void httpGet(String url, int timeout, final HttpUtil.RequestHttpCallback requestHttpCallback) {
            HttpUtil.RequestHttpCallback requestHttpCallbackDispatch = null;
            if(requestHttpCallback != null) {
                requestHttpCallbackDispatch = new HttpUtil.RequestHttpCallback() {
                    @Override
                    public void onResult(final int errorCode, final String errorMsg, final int httpStatusCode, final String responseBody) {
                        ThreadUtil.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                requestHttpCallback.onResult(errorCode, errorMsg, httpStatusCode, responseBody);
                            }
                        });
                    }
                };
            }
            JSystem.nativeHttpGet(url, timeout, requestHttpCallbackDispatch);
        }
        /**
         * Same dispatch as httpGet; the body and its content type are passed through to native
         * unchanged.
         */
        public static void httpPost(String url, String data, String contentType, int timeout, final HttpUtil.RequestHttpCallback requestHttpCallback) {
            HttpUtil.RequestHttpCallback requestHttpCallbackDispatch = null;
            if(requestHttpCallback != null) {
                requestHttpCallbackDispatch = new HttpUtil.RequestHttpCallback() {
                    @Override
                    public void onResult(final int errorCode, final String errorMsg, final int httpStatusCode, final String responseBody) {
                        ThreadUtil.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                requestHttpCallback.onResult(errorCode, errorMsg, httpStatusCode, responseBody);
                            }
                        });
                    }
                };
            }
            JSystem.nativeHttpPost(url, data, contentType, timeout, requestHttpCallbackDispatch);
        }
    }

}
