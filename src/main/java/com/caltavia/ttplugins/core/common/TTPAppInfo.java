package com.caltavia.ttplugins.core.common;

import android.app.Activity;

/**
 * The host activity and what the services need to know of the app.
 */
public class TTPAppInfo {

    private final Activity activity;

    public TTPAppInfo(Activity activity) {
        this.activity = activity;
    }

    public Activity getActivity() {
        return activity;
    }

    public String getCacheDir() {
        return activity.getCacheDir().getAbsolutePath();
    }

    public String getAppId() {
        return activity.getPackageName();
    }
}
