/*
 * Checks two core rules under Robolectric: how TTPSessionMgr classifies resumes and numbers
 * sessions kept in local storage, and how TTPUtils.mergeJsons treats keys present in both objects.
 */
package com.caltavia.ttplugins.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.caltavia.ttplugins.core.TTPSessionMgr.SessionState;
import com.caltavia.ttplugins.core.common.TTPLocalStorage;
import com.caltavia.ttplugins.core.common.TTPUtils;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TTPCoreRulesTest {

    @Test
    public void sessionStatesAndNumbers() {
        TTPLocalStorage storage = new TTPLocalStorage(Robolectric.buildActivity(Activity.class).get());
        TTPSessionMgr first = new TTPSessionMgr(storage);
        assertEquals(0, first.getSessionNumber());
        // A fresh manager reports its first resume as APP_START, and the session number stays 0.
        assertEquals(SessionState.APP_START, first.onResume());
        first.onPause();
        // A 29-minute pause gives RESUME and a 31-minute pause gives NEW_SESSION, so the
        // new-session gap lies between the two.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(29));
        assertEquals(SessionState.RESUME, first.onResume());
        assertEquals(0, first.getSessionNumber());
        first.onPause();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(31));
        assertEquals(SessionState.NEW_SESSION, first.onResume());
        assertEquals(1, first.getSessionNumber());
        assertTrue(TTPSessionMgr.isNewSession(SessionState.APP_START));
        assertFalse(TTPSessionMgr.isNewSession(SessionState.RESUME));
        // the next start of the app is the next session
        assertEquals(2, new TTPSessionMgr(storage).getSessionNumber());
    }

    @Test
    public void mergeKeepsOrReplacesValues() throws Exception {
        JSONObject base = new JSONObject("{a:1, b:2}");
        JSONObject extra = new JSONObject("{b:3, c:4}");
        // With false the base keeps b=2 and only c=4 is added; with true the extra's b=3 wins; a
        // null base yields just the extra's keys.
        assertEquals("{\"a\":1,\"b\":2,\"c\":4}", TTPUtils.mergeJsons(base, extra, false).toString());
        assertEquals("{\"a\":1,\"b\":3,\"c\":4}", TTPUtils.mergeJsons(base, extra, true).toString());
        assertEquals("{\"b\":3,\"c\":4}", TTPUtils.mergeJsons(null, extra, false).toString());
    }
}
