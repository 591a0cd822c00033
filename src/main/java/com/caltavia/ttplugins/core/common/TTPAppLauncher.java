package com.caltavia.ttplugins.core.common;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

/**
 * Opens a promoted app's link, or its store page when there is no link.
 */
public class TTPAppLauncher {

    public void OpenAppImpl(String source, String bundleId, String link, Activity activity) {
        String target = link != null && !link.isEmpty() ? link : "market://details?id=" + bundleId;
        Log.d("TTPAppLauncher", "OpenAppImpl source=" + source + " target=" + target);
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(target));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }
}
