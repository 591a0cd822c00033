/*
 * Test helper that starts a service manager with the sign-in and social services, and answers the
 * sign-in activity the service opens. start merges a privacy JSON into a fixed configuration.
 * answer follows the hand-off from the host activity to TTPEmptyActivity to the sign-in request,
 * and returns a chosen account or a cancel. idle drains the main looper so results reach
 * listeners.
 */
package com.caltavia.ttplugins.gpg;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.caltavia.ttplugins.core.TTPServiceManager;
import com.caltavia.ttplugins.core.activities.TTPEmptyActivity;
import com.google.android.gms.auth.api.signin.GoogleSignIn;

import org.json.JSONObject;
import org.robolectric.Robolectric;

/** Plays the host (Unity's activity) and the user in the sign-in activity. */
public final class TestHost {

    /**
     * Social configuration of three achievements and one leaderboard. The third achievement's
     * gameId repeats the first one's googleId.
     */
    static final String SOCIAL = "{achievements:[{gameId:first,googleId:g_first,description:'First win'},"
            + "{gameId:ten,googleId:g_ten,description:'Ten wins',isIncremental:true,totalSteps:10},"
            + "{gameId:g_first,googleId:g_clash,description:Clash}],leaderboards:[{gameId:best,googleId:g_best}]}";

    /** Starts the services as the host does; privacy is the "privacySettings" configuration. */
    public static TTPServiceManager start(Activity host, String privacy) throws Exception {
        // The privacy string is inserted unparsed, so callers pass JSON such as "{}" or
        // "{consent:PA}".
        return new TTPServiceManager(host, new JSONObject("{privacySettings:" + privacy + ",social:" + SOCIAL + ",services:["
                + "{type:com.caltavia.ttplugins.core.interfaces.GooglePlayGames,class:com.caltavia.ttplugins.gpg.TTPGoogleSignInService},"
                + "{type:com.caltavia.ttplugins.core.interfaces.Social,class:com.caltavia.ttplugins.social.TTPSocial}]}"));
    }

    /** The user picks accountId in the sign-in activity the service opened (null: cancels). */
    public static Intent answer(Activity host, String accountId) {
        Intent empty = shadowOf(host).getNextStartedActivity();
        // The service has to have started TTPEmptyActivity; if no activity was started, empty is
        // null and the call fails.
        assertEquals(TTPEmptyActivity.class.getName(), empty.getComponent().getClassName());
        TTPEmptyActivity activity = Robolectric.buildActivity(TTPEmptyActivity.class, empty).setup().get();
        // The empty activity forwards the sign-in request with startActivityForResult; its intent
        // is the request that is answered and returned.
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        // Clears the next entry from the activity's started-activity queue, so it is not later
        // read as a new start.
        shadowOf(activity).getNextStartedActivity();
        shadowOf(activity).receiveResult(request, accountId == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK,
                accountId == null ? null : new Intent(request).putExtra(GoogleSignIn.EXTRA_ACCOUNT_ID, accountId));
        idle();
        // Returned so callers can check the requested scopes in GoogleSignIn.EXTRA_SCOPES.
        return request;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
