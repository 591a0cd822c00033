package com.caltavia.ttplugins.core.common;

import android.util.Log;

/**
 * A trail of what the plug-ins did, for crash reports; written to the log.
 */
public final class TTPBreadCrumbs {

    public static final String IS_NEW_USER = "isNewUser";

    private static final String TAG = "TTPBreadCrumbs";

    private TTPBreadCrumbs() {
    }

    public static void writeBreadCrumb(String breadCrumb) {
        Log.i(TAG, breadCrumb);
    }

    public static void setCustomKey(String key, String value) {
        Log.i(TAG, key + "=" + value);
    }
}
