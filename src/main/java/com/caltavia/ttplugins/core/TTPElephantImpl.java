/*
 * Registers itself for package add and remove broadcasts when it is constructed. Each broadcast
 * becomes an onInstalledAppsUpdated call, after which listeners can query isLocalApp again.
 */
package com.caltavia.ttplugins.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;

import com.caltavia.ttplugins.core.interfaces.Elephant;

import java.util.ArrayList;
import java.util.List;

/**
 * Answers whether an app is installed through the package manager, and tells its listeners when
 * an app is installed or removed.
 */
public class TTPElephantImpl extends BroadcastReceiver implements Elephant {

    private final Context context;
    private final List<Listener> listeners = new ArrayList<>();

    public TTPElephantImpl(Context context) {
        this.context = context;
        IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        // Package broadcasts carry a package: data URI, so without this scheme the filter would
        // match none of them.
        filter.addDataScheme("package");
        context.registerReceiver(this, filter);
    }

    @Override
    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    @Override
    public boolean isLocalApp(String bundleId) {
        try {
            // Flag 0 asks for no extra details; only whether the lookup throws matters.
            context.getPackageManager().getPackageInfo(bundleId, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The package name is not passed on, so listeners learn only that the installed set
        // changed.
        for (Listener listener : new ArrayList<>(listeners)) {
            listener.onInstalledAppsUpdated();
        }
    }
}
