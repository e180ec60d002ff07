/*
 * Stand-in for the Tuia ad SDK, which is not served: see README.md.
 * Landing page events (sent through TrackUtils), opening a link in another app, reading a query.
 */
package com.bravavik.android.base.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.util.Map;

public class UrlUtils {

    public static void report(int event, String slotId, Map<String, String> values) {
        TrackUtils track = TrackUtils.create(event).put("slot_id", slotId);
        if (values != null) {
            for (Map.Entry<String, String> value : values.entrySet()) {
                track.put(value.getKey(), value.getValue());
            }
        }
        track.send();
    }

    /** The page of the given activity was closed. */
    public static void report(Activity activity, String event) {
        TrackUtils.create(Integer.parseInt(event)).put("closed", activity.getClass().getName()).send();
    }

    public static boolean openUri(Context context, Uri uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, uri).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            return false;
        }
        context.startActivity(intent);
        return true;
    }

    public static String getQueryParameter(String url, String key) {
        try {
            return Uri.parse(url).getQueryParameter(key);
        } catch (Exception e) {
            return null;
        }
    }
}
