/*
 * Measures play time for analytics agents, counting only while the host activity is resumed. Total
 * and session time grow on each pause by the stretch since the last resume, and the running
 * stretch is added live when read. The total goes to local storage on every pause, so it carries
 * across launches; session time lives only in memory and is zeroed when the lifecycle manager
 * reports a new session. Readers, lifecycle callbacks and the session reset all lock this
 * instance.
 */
package com.caltavia.ttplugins.analytics;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.SystemClock;

import com.caltavia.ttplugins.core.TTPAppLifeCycleMgr;
import com.caltavia.ttplugins.core.TTPSessionMgr;
import com.caltavia.ttplugins.core.common.TTPAppInfo;
import com.caltavia.ttplugins.core.common.TTPLocalStorage;

/**
 * Game time: days since install, total time in the game over all sessions (kept in local storage)
 * and time in the current session. Time counts while the host activity is in the foreground; a new
 * session starts the session time again.
 */
public class TTPGameTimeManager implements Application.ActivityLifecycleCallbacks {

    private static final String INSTALL_TIME = "ttpInstallTime";
    private static final String TOTAL_GAME_TIME = "ttpTotalGameTimeMs";
    /**
     * One day is 86,400,000 ms.
     */
    private static final long DAY_MS = 24L * 60 * 60 * 1000;

    private final Activity activity;
    private final TTPLocalStorage localStorage;
    private final long installTime;
    private long totalMs;
    private long sessionMs;
    /**
     * When the current foreground stretch began (elapsed real time), -1 in the background. The
     * services are created in the foreground.
     */
    private long resumedAt = SystemClock.elapsedRealtime();

    public TTPGameTimeManager(TTPAppInfo appInfo, TTPLocalStorage localStorage, TTPAppLifeCycleMgr lifeCycleMgr) {
        this.activity = appInfo.getActivity();
        this.localStorage = localStorage;
        // The install time is written only when missing, so the first manager ever created fixes
        // it for every later launch.
        if (!localStorage.hasKey(INSTALL_TIME)) {
            localStorage.setLong(INSTALL_TIME, System.currentTimeMillis());
        }
        // The key was just ensured, so the stored value is read and the default is not used.
        installTime = localStorage.getLong(INSTALL_TIME, System.currentTimeMillis());
        totalMs = localStorage.getLong(TOTAL_GAME_TIME, 0);
        lifeCycleMgr.register(state -> {
            if (TTPSessionMgr.isNewSession(state)) {
                synchronized (this) {
                    sessionMs = 0;
                }
            }
        });
        // Registers for every activity of the application; the callbacks compare against the host
        // activity by identity and ignore all others.
        activity.getApplication().registerActivityLifecycleCallbacks(this);
    }

    public synchronized long getTotalGameTimeInSecs() {
        // For example, with totalMs 125,000 and a running stretch of 4,500 ms, (125,000 + 4,500) /
        // 1000 gives 129; integer division drops the partial second.
        return (totalMs + running()) / 1000;
    }

    public long getTotalGameTimeInMinutes() {
        return getTotalGameTimeInSecs() / 60;
    }

    public synchronized long getTotalSessionTimeInSecs() {
        return (sessionMs + running()) / 1000;
    }

    public long getDaysSinceInstall() {
        // For example, 36 hours after install this gives 129,600,000 / 86,400,000 = 1 day.
        return (System.currentTimeMillis() - installTime) / DAY_MS;
    }

    private long running() {
        // In the background resumedAt is -1, so nothing extra is added; elapsed real time is used
        // because it is not changed by wall-clock adjustments.
        return resumedAt < 0 ? 0 : SystemClock.elapsedRealtime() - resumedAt;
    }

    @Override
    public synchronized void onActivityResumed(Activity resumedActivity) {
        // The -1 check ignores a resume while already counting, such as the first resume after
        // construction, which already set resumedAt.
        if (resumedActivity == activity && resumedAt < 0) {
            resumedAt = SystemClock.elapsedRealtime();
        }
    }

    @Override
    public synchronized void onActivityPaused(Activity pausedActivity) {
        // A pause of another activity, or a second pause, changes nothing, so no stretch is
        // counted twice.
        if (pausedActivity != activity || resumedAt < 0) {
            return;
        }
        long stretch = running();
        totalMs += stretch;
        sessionMs += stretch;
        resumedAt = -1;
        // The total is persisted on each pause, so at most the current foreground stretch is lost
        // if the process ends.
        localStorage.setLong(TOTAL_GAME_TIME, totalMs);
    }

    @Override
    public void onActivityCreated(Activity createdActivity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity startedActivity) {
    }

    @Override
    public void onActivityStopped(Activity stoppedActivity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity savingActivity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity destroyedActivity) {
    }
}
