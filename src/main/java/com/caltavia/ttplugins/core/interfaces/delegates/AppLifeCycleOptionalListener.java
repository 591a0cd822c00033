package com.caltavia.ttplugins.core.interfaces.delegates;

import android.content.Intent;

import com.caltavia.ttplugins.core.TTPSessionMgr;

/**
 * Life-cycle callbacks of the host activity; a subclass overrides only the ones it needs.
 */
public abstract class AppLifeCycleOptionalListener {

    public void onResume(TTPSessionMgr.SessionState state) {
    }

    /**
     * Returns true when the result was consumed.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }
}
