/*
 * Stand-in for the Aliyun device-security SDK, which is not served: see README.md.
 * init succeeds (10000) for a non-empty app key and fails (10002) without one; the session token
 * is a digest of the app key and the device's android id.
 */
package net.security.device.api;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import java.security.MessageDigest;

public class SecurityDevice {
    public static final int SUCCESS = 10000;
    public static final int ERROR_NO_APP_KEY = 10002;

    private static final SecurityDevice instance = new SecurityDevice();
    private volatile String token;

    public static SecurityDevice getInstance() {
        return instance;
    }

    public void init(Context context, String appKey, SecurityInitListener listener) {
        if (TextUtils.isEmpty(appKey)) {
            token = null;
            listener.onInitFinish(ERROR_NO_APP_KEY);
            return;
        }
        String device = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        token = digest(appKey + "|" + device);
        listener.onInitFinish(SUCCESS);
    }

    public SecuritySession getSession() {
        if (token == null) {
            return null;
        }
        SecuritySession session = new SecuritySession();
        session.code = SUCCESS;
        session.session = token;
        return session;
    }

    private static String digest(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes("UTF-8"))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
