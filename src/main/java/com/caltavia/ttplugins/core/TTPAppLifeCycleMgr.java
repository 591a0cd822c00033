/*
 * Only the host activity's pause and resume are acted on, although registering with the
 * Application delivers callbacks for every activity of the app. A pause stamps the time in
 * TTPSessionMgr and the next resume asks it for the session state, so the two calls must stay
 * paired. Session-state listeners hear a resume before the optional listeners do.
 */
package com.caltavia.ttplugins.core;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.caltavia.ttplugins.core.interfaces.delegates.AppLifeCycleOptionalListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Follows the host activity: each resume is turned into a session state by TTPSessionMgr and told
 * to every listener; activity results forwarded here go to every optional listener.
 */
public class TTPAppLifeCycleMgr implements Application.ActivityLifecycleCallbacks {

    public interface SessionStateListener {
        void onResume(TTPSessionMgr.SessionState state);
    }

    private final Activity hostActivity;
    private final TTPSessionMgr sessionMgr;
    private final List<AppLifeCycleOptionalListener> listeners = new ArrayList<>();
    private final List<SessionStateListener> sessionStateListeners = new ArrayList<>();

    public TTPAppLifeCycleMgr(Activity hostActivity, TTPSessionMgr sessionMgr) {
        this.hostActivity = hostActivity;
        this.sessionMgr = sessionMgr;
        // Registering here means callbacks start as soon as the instance exists.
        hostActivity.getApplication().registerActivityLifecycleCallbacks(this);
    }

    public void register(AppLifeCycleOptionalListener listener) {
        listeners.add(listener);
    }

    public void register(SessionStateListener listener) {
        sessionStateListeners.add(listener);
    }

    /**
     * Returns true when a listener consumed the result.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        boolean consumed = false;
        // A copy is iterated so that a listener may register another during the call. The
        // non-short-circuit |= lets every listener see the result even after one consumed it: if
        // the second of three consumes it, the third still gets it and true is returned.
        for (AppLifeCycleOptionalListener listener : new ArrayList<>(listeners)) {
            consumed |= listener.onActivityResult(requestCode, resultCode, data);
        }
        return consumed;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Other activities, such as TTPEmptyActivity, also raise these callbacks, and ignoring
        // them keeps a sign-in screen from counting as a resume.
        if (activity != hostActivity) {
            return;
        }
        // This is called once per host resume because it changes session state: the first call
        // gives APP_START, and later ones may advance the session number. Every listener gets this
        // same value.
        TTPSessionMgr.SessionState state = sessionMgr.onResume();
        for (SessionStateListener listener : new ArrayList<>(sessionStateListeners)) {
            listener.onResume(state);
        }
        for (AppLifeCycleOptionalListener listener : new ArrayList<>(listeners)) {
            listener.onResume(state);
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        if (activity == hostActivity) {
            sessionMgr.onPause();
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
