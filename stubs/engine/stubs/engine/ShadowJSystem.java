/*
 * Stand-in for the game's native engine, which implements JSystem's native methods on a phone:
 * a Robolectric shadow of them (see README.md). It keeps the properties, and the maps handed to
 * it as properties; does the HTTP requests for real on a worker thread; answers the device and
 * user ids from its properties; finds hidden members by reflection; prints the logs; and records
 * the events the SDK reports, in order, in events.
 */
package stubs.engine;

import com.ly.core.jni.JSystem;
import com.ly.core.utils.HttpUtil;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

@Implements(className = "com.ly.core.jni.JSystem", isInAndroidSdk = false)
public class ShadowJSystem {
    public static final Map<String, String> properties = new ConcurrentHashMap<>();
    public static final List<String> events = new CopyOnWriteArrayList<>();

    @Resetter
    public static void reset() {
        properties.clear();
        events.clear();
    }

    @Implementation
    protected static boolean nativeHasProperty(String propName) {
        return properties.containsKey(propName);
    }

    @Implementation
    protected static String nativeGetProperty(String propName) {
        return properties.get(propName);
    }

    @Implementation
    protected static void nativeSetProperty(String propName, String propValue) {
        properties.put(propName, propValue);
        JSystem.onSetProperty(propName);
    }

    @Implementation
    protected static void nativeSetProperty(String propName, int propValue) {
        nativeSetProperty(propName, String.valueOf(propValue));
    }

    // The device id is made from the best identifier the SDK reported; the user id and its
    // token from the device id.
    @Implementation
    protected static String nativeGetDeviceId() {
        String id = properties.get("android_oaid");
        if (id == null) {
            id = properties.get("android_id");
        }
        return id == null ? null : UUID.nameUUIDFromBytes(id.getBytes(StandardCharsets.UTF_8)).toString();
    }

    @Implementation
    protected static String nativeGetDeviceUserId() {
        String deviceId = nativeGetDeviceId();
        return deviceId == null ? null : "u" + Integer.toHexString(deviceId.hashCode());
    }

    @Implementation
    protected static String nativeGetDeviceUserToken() {
        String userId = nativeGetDeviceUserId();
        return userId == null ? null : UUID.nameUUIDFromBytes((userId + nativeGetDeviceId()).getBytes(StandardCharsets.UTF_8)).toString();
    }

    @Implementation
    protected static void nativePrintLog(int level, String tag, String msg) {
        System.out.println(level + " " + tag + ": " + msg);
    }

    @Implementation
    protected static void nativeOnBecameForeground() {
        events.add("foreground");
    }

    @Implementation
    protected static void nativeOnBecameBackground() {
        events.add("background");
    }

    @Implementation
    protected static void nativeOnInitPermissionFinish() {
        events.add("initPermissionFinish");
    }

    @Implementation
    protected static void nativeOnDeviceIdentifierInited(Map<String, String> deviceInfo) {
        keep("deviceIdentifierInited", deviceInfo);
    }

    @Implementation
    protected static void nativeOnPreInitFinish(Map<String, String> deviceInfo) {
        keep("preInitFinish", deviceInfo);
    }

    @Implementation
    protected static void nativeOnInitFinish(Map<String, String> deviceInfo) {
        keep("initFinish", deviceInfo);
    }

    private static void keep(String event, Map<String, String> deviceInfo) {
        if (deviceInfo != null) {
            for (Map.Entry<String, String> entry : deviceInfo.entrySet()) {
                if (entry.getValue() != null) {
                    nativeSetProperty(entry.getKey(), entry.getValue());
                }
            }
        }
        events.add(event);
    }

    @Implementation
    protected static void nativeOnEnterLaunchScene() {
        events.add("launchScene");
    }

    @Implementation
    protected static void nativeOnEnterMainScene() {
        events.add("mainScene");
    }

    @Implementation
    protected static void nativeHttpGet(String url, int timeout, HttpUtil.RequestHttpCallback callback) {
        request("GET", url, null, null, timeout, callback);
    }

    @Implementation
    protected static void nativeHttpPost(String url, String data, String contentType, int timeout, HttpUtil.RequestHttpCallback callback) {
        request("POST", url, data, contentType, timeout, callback);
    }

    private static void request(String method, String url, String data, String contentType, int timeout, HttpUtil.RequestHttpCallback callback) {
        new Thread(() -> {
            int status = 0;
            String body;
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setRequestMethod(method);
                connection.setConnectTimeout(timeout);
                connection.setReadTimeout(timeout);
                if (data != null) {
                    connection.setDoOutput(true);
                    if (contentType != null) {
                        connection.setRequestProperty("Content-Type", contentType);
                    }
                    try (OutputStream out = connection.getOutputStream()) {
                        out.write(data.getBytes(StandardCharsets.UTF_8));
                    }
                }
                status = connection.getResponseCode();
                InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                if (in != null) {
                    in.transferTo(bytes);
                    in.close();
                }
                body = bytes.toString(StandardCharsets.UTF_8);
            } catch (Exception e) {
                if (callback != null) {
                    callback.onResult(-1, e.toString(), status, null);
                }
                return;
            }
            if (callback != null) {
                callback.onResult(0, "", status, body);
            }
        }, "engine-http").start();
    }

    @Implementation
    protected static Field getDeclaredField(Class<?> clazz, String name) {
        try {
            return clazz.getDeclaredField(name);
        } catch (NoSuchFieldException e) {
            return null;
        }
    }

    @Implementation
    protected static Method getDeclaredMethod(Class<?> clazz, String name, Class<?>[] parmTypeArr) {
        try {
            return clazz.getDeclaredMethod(name, parmTypeArr);
        } catch (NoSuchMethodException e) {
            return null;
        }
    }
}
