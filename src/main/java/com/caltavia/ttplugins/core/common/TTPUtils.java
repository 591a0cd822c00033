package com.caltavia.ttplugins.core.common;

import android.content.Context;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class TTPUtils {

    private static volatile String advertisingId;

    private TTPUtils() {
    }

    /**
     * True when both objects hold the same keys with equal values; numbers compare by value.
     */
    public static boolean compareJsons(JSONObject first, JSONObject second) {
        if (first == null || second == null) {
            return first == second;
        }
        return getJsonsConflictKeysChanged(first, second).length == 0
                && getJsonsMutuallyExclusiveKeys(first, second).length == 0;
    }

    /**
     * Keys present in both objects whose values differ.
     */
    public static String[] getJsonsConflictKeysChanged(JSONObject first, JSONObject second) {
        List<String> keys = new ArrayList<>();
        for (Iterator<String> it = first.keys(); it.hasNext(); ) {
            String key = it.next();
            if (second.has(key) && !valuesEqual(first.opt(key), second.opt(key))) {
                keys.add(key);
            }
        }
        return keys.toArray(new String[0]);
    }

    /**
     * Keys present in only one of the objects: the first object's, then the second's.
     */
    public static String[] getJsonsMutuallyExclusiveKeys(JSONObject first, JSONObject second) {
        List<String> keys = new ArrayList<>();
        addKeysMissingIn(first, second, keys);
        addKeysMissingIn(second, first, keys);
        return keys.toArray(new String[0]);
    }

    /**
     * A new object with the base's entries and the extra's; with overwrite, the extra's value wins
     * on a key both hold, otherwise the base's stays. A null base counts as empty.
     */
    public static JSONObject mergeJsons(JSONObject base, JSONObject extra, boolean overwrite) {
        JSONObject merged = new JSONObject();
        try {
            for (JSONObject source : new JSONObject[]{base, extra}) {
                if (source == null) {
                    continue;
                }
                for (Iterator<String> it = source.keys(); it.hasNext(); ) {
                    String key = it.next();
                    if (source == base || overwrite || !merged.has(key)) {
                        merged.put(key, source.opt(key));
                    }
                }
            }
        } catch (org.json.JSONException e) {
            e.printStackTrace();
        }
        return merged;
    }

    /**
     * The device's advertising id, or null while it is not known.
     */
    public static String getAdvertisingId() {
        return advertisingId;
    }

    /**
     * Asks Google Play services for the advertising id; blocking, so not on the main thread.
     */
    public static void fetchAdvertisingId(Context context) {
        try {
            advertisingId = AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
        } catch (Exception e) {
            Log.w("TTPUtils", "fetchAdvertisingId failed", e);
        }
    }

    /**
     * Service versions are reported as written.
     */
    public static String parseServiceVersion(String version) {
        return version;
    }

    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    private static void addKeysMissingIn(JSONObject source, JSONObject other, List<String> keys) {
        for (Iterator<String> it = source.keys(); it.hasNext(); ) {
            String key = it.next();
            if (!other.has(key)) {
                keys.add(key);
            }
        }
    }

    private static boolean valuesEqual(Object first, Object second) {
        if (first instanceof JSONObject && second instanceof JSONObject) {
            return compareJsons((JSONObject) first, (JSONObject) second);
        }
        if (first instanceof JSONArray && second instanceof JSONArray) {
            JSONArray a = (JSONArray) first;
            JSONArray b = (JSONArray) second;
            if (a.length() != b.length()) {
                return false;
            }
            for (int i = 0; i < a.length(); i++) {
                if (!valuesEqual(a.opt(i), b.opt(i))) {
                    return false;
                }
            }
            return true;
        }
        if (first instanceof Number && second instanceof Number) {
            return Double.compare(((Number) first).doubleValue(), ((Number) second).doubleValue()) == 0;
        }
        return first == null ? second == null : first.equals(second);
    }
}
