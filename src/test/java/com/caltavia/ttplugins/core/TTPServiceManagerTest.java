/*
 * Checks that a service manager built from a JSON configuration creates each listed class under
 * its interface type, and that a service created later gets hold of one created before it. It then
 * drives a Robolectric activity through start, resume and pause, lets an hour of main-looper time
 * pass, and resumes it again. The session states reported to a listener on the lifecycle manager,
 * and the session number, show how that gap is counted.
 */
package com.caltavia.ttplugins.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.caltavia.ttplugins.core.TTPSessionMgr.SessionState;
import com.caltavia.ttplugins.core.interfaces.GooglePlayGames;
import com.caltavia.ttplugins.core.interfaces.Social;
import com.caltavia.ttplugins.gpg.TTPGoogleSignInService;
import com.caltavia.ttplugins.social.TTPSocial;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class TTPServiceManagerTest {

    @Test
    public void startCreatesConfiguredServicesAndResumesReachListeners() throws Exception {
        ActivityController<Activity> host = Robolectric.buildActivity(Activity.class).create();
        // org.json accepts the unquoted keys and class names. The sign-in service is listed before
        // the social one, which is the order the assertion on TTPSocial's field relies on.
        TTPServiceManager manager = new TTPServiceManager(host.get(), new JSONObject("{social:{},services:["
                + "{type:com.caltavia.ttplugins.core.interfaces.GooglePlayGames,class:com.caltavia.ttplugins.gpg.TTPGoogleSignInService},"
                + "{type:com.caltavia.ttplugins.core.interfaces.Social,class:com.caltavia.ttplugins.social.TTPSocial}]}"));
        assertTrue(manager.getService(GooglePlayGames.class) instanceof TTPGoogleSignInService);
        // TTPSocial found the sign-in service created before it
        assertSame(manager.getService(GooglePlayGames.class), ((TTPSocial) manager.getService(Social.class)).googlePlayGames);

        List<SessionState> states = new ArrayList<>();
        // The listener is registered before the activity starts, so it also sees the state sent on
        // the first resume.
        manager.getService(TTPAppLifeCycleMgr.class).register(states::add);
        host.start().resume().pause();
        // idleFor moves the paused looper's clock forward an hour and runs whatever falls due, so
        // the later resume comes long after the pause.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(1));
        host.resume();
        // The first resume gives APP_START and the resume after the hour gives NEW_SESSION, and no
        // other state is reported; after this the session number reads 1.
        assertEquals(Arrays.asList(SessionState.APP_START, SessionState.NEW_SESSION), states);
        assertEquals(1, manager.getService(TTPSessionMgr.class).getSessionNumber());
    }
}
