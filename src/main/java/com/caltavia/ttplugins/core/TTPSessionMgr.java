package com.caltavia.ttplugins.core;

import android.os.SystemClock;

import com.caltavia.ttplugins.core.common.TTPLocalStorage;

/**
 * Counts the sessions of the game. The first resume after the start is APP_START; a resume after
 * more than SESSION_TIMEOUT_MS in the background starts a NEW_SESSION; any other resume is RESUME.
 * The session number is 0 in the first session ever and is kept across starts.
 */
public class TTPSessionMgr {

    public enum SessionState {
        APP_START,
        NEW_SESSION,
        RESUME
    }

    static final long SESSION_TIMEOUT_MS = 30 * 60 * 1000L;
    private static final String SESSION_NUMBER_KEY = "ttpSessionNumber";

    private final TTPLocalStorage storage;
    private long sessionNumber;
    private boolean started;
    private long pausedAt;

    public TTPSessionMgr(TTPLocalStorage storage) {
        this.storage = storage;
        sessionNumber = storage.getLong(SESSION_NUMBER_KEY, -1) + 1;
        storage.setLong(SESSION_NUMBER_KEY, sessionNumber);
    }

    public static boolean isNewSession(SessionState state) {
        return state != SessionState.RESUME;
    }

    public long getSessionNumber() {
        return sessionNumber;
    }

    final void onPause() {
        pausedAt = SystemClock.elapsedRealtime();
    }

    final SessionState onResume() {
        if (!started) {
            started = true;
            return SessionState.APP_START;
        }
        if (SystemClock.elapsedRealtime() - pausedAt > SESSION_TIMEOUT_MS) {
            sessionNumber++;
            storage.setLong(SESSION_NUMBER_KEY, sessionNumber);
            return SessionState.NEW_SESSION;
        }
        return SessionState.RESUME;
    }
}
