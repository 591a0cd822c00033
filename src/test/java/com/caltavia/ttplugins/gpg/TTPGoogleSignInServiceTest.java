/*
 * Tests the Google sign-in service through TestHost, which starts services with a given privacy
 * configuration and plays the user in the sign-in activity. A Recorder listener logs each callback
 * as a string, so that whole sequences can be compared. The tests cover silent sign-in with a kept
 * account, interactive sign-in held back by other popups, sign-in before consent, sign-out for
 * adult and child audiences, repeated calls during one attempt, and the app-folder scope asked for
 * when a listener needs saving on disk.
 */
package com.caltavia.ttplugins.gpg;

import static com.caltavia.ttplugins.gpg.TestHost.answer;
import static com.caltavia.ttplugins.gpg.TestHost.idle;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Parcelable;

import com.caltavia.ttplugins.core.TTPPrivacySettingsImpl;
import com.caltavia.ttplugins.core.TTPServiceManager;
import com.caltavia.ttplugins.core.enums.ConsentType;
import com.caltavia.ttplugins.core.enums.TTPsourceType;
import com.caltavia.ttplugins.core.interfaces.GooglePlayGames;
import com.caltavia.ttplugins.core.interfaces.PopupMgr;
import com.caltavia.ttplugins.core.interfaces.PrivacySettings;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.drive.Drive;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TTPGoogleSignInServiceTest {

    /**
     * Consent PA; setting PA later in the consent test is what lets a blocked sign-in go ahead.
     */
    static final String ADULT = "{consent:PA}";

    static class Recorder implements GooglePlayGames.TTPSignInListener {
        final List<String> events = new ArrayList<>();
        /**
         * The account arrives as a Parcelable and is cast to read its id.
         */
        public void onSignInSuccess(Parcelable account) { events.add("success " + ((GoogleSignInAccount) account).getId()); }
        public void onSignInFail() { events.add("fail"); }
        public void onSignOut() { events.add("signOut"); }
    }

    Activity host;

    @Before
    public void setUp() {
        // One activity per test. Managers started within a test share it, so an account kept by
        // one manager is found by the next.
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    GooglePlayGames gpg(TTPServiceManager services) {
        return services.getService(GooglePlayGames.class);
    }

    Recorder listen(GooglePlayGames gpg, boolean needSaveOnDisk) {
        Recorder recorder = new Recorder();
        gpg.addGoogleSignInListener(recorder, needSaveOnDisk);
        return recorder;
    }

    @Test
    public void silentSignInTakesTheAccountKeptFromAnEarlierSignIn() throws Exception {
        GooglePlayGames first = gpg(TestHost.start(host, ADULT));
        Recorder before = listen(first, false);
        // The first silent attempt has no kept account and fails without opening any activity.
        first.signIn(false);
        idle();
        first.signIn(true);
        answer(host, "a1");
        assertEquals(asList("fail", "success a1"), before.events);

        // A new manager on the same activity acts as a relaunch; its silent sign-in finds a1 and
        // starts no activity.
        GooglePlayGames next = gpg(TestHost.start(host, ADULT));
        Recorder after = listen(next, false);
        next.signIn(false);
        idle();
        assertEquals(asList("success a1"), after.events);
        assertNull(shadowOf(host).getNextStartedActivity());
    }

    @Test
    public void interactiveSignInWaitsForOtherPopupsAndReportsTheUsersChoice() throws Exception {
        TTPServiceManager manager = TestHost.start(host, ADULT);
        GooglePlayGames gpg = gpg(manager);
        Recorder one = listen(gpg, false), two = listen(gpg, false);
        PopupMgr popups = manager.getService(PopupMgr.class);
        popups.onShow(TTPsourceType.TTP_RV);
        // While a rewarded-video popup is shown, the interactive sign-in does not start its
        // activity.
        gpg.signIn(true);
        assertNull(shadowOf(host).getNextStartedActivity());

        popups.onClose(TTPsourceType.TTP_RV);
        // Once the popup closes, the sign-in starts and holds the popups itself, so TTP_RV may not
        // show until the user answers.
        assertFalse(popups.shouldShow(TTPsourceType.TTP_RV));
        answer(host, "b1");
        assertEquals(asList("success b1"), one.events);
        // Every registered listener receives the same callbacks.
        assertEquals(one.events, two.events);
        assertTrue(gpg.isSignedIn());
        assertTrue(popups.shouldShow(TTPsourceType.TTP_RV));

        gpg.signIn(true);
        // A canceled sign-in reports fail, leaves the service signed out and is remembered as
        // canceled.
        answer(host, null);
        assertEquals(asList("success b1", "fail"), one.events);
        assertFalse(gpg.isSignedIn());
        assertTrue(gpg.signInWasCanceled());
    }

    @Test
    public void signInBeforeConsentFailsAndIsRepeatedOnceConsentIsSet() throws Exception {
        TTPServiceManager manager = TestHost.start(host, "{}");
        Recorder recorder = listen(gpg(manager), false);
        gpg(manager).signIn(true);
        // Without consent, the interactive sign-in fails at once and starts no activity.
        assertEquals(asList("fail"), recorder.events);
        assertNull(shadowOf(host).getNextStartedActivity());

        ((TTPPrivacySettingsImpl) manager.getService(PrivacySettings.class)).setConsent(ConsentType.PA);
        answer(host, "c1");
        assertEquals(asList("fail", "success c1"), recorder.events);
    }

    @Test
    public void signOutForgetsTheAccountExceptForAChildAudience() throws Exception {
        GooglePlayGames gpg = gpg(TestHost.start(host, ADULT));
        Recorder recorder = listen(gpg, false);
        gpg.signIn(true);
        answer(host, "d1");

        GooglePlayGames child = gpg(TestHost.start(host, "{consent:PA,audienceMode:CHILDREN}"));
        Recorder childRecorder = listen(child, false);
        // With a child audience the service is disabled; its sign-out reports nothing and the kept
        // account d1 stays.
        assertFalse(child.enabled());
        child.signOut();
        idle();
        assertTrue(childRecorder.events.isEmpty());
        assertEquals("d1", GoogleSignIn.getLastSignedInAccount(host).getId());

        gpg.signOut();
        idle();
        assertFalse(gpg.isSignedIn());
        gpg.signIn(false);
        idle();
        // The adult sign-out reports signOut and forgets d1, so the next silent attempt fails.
        assertEquals(asList("success d1", "signOut", "fail"), recorder.events);
    }

    @Test
    public void callsDuringAnAttemptAreDroppedAndSavedGamesAskForTheAppFolder() throws Exception {
        GooglePlayGames first = gpg(TestHost.start(host, ADULT));
        first.signIn(true);
        // No listener needs saving on disk, so the app-folder scope is not requested and the kept
        // e1 account lacks it.
        assertFalse(asList(answer(host, "e1").getStringArrayExtra(GoogleSignIn.EXTRA_SCOPES))
                .contains(Drive.SCOPE_APPFOLDER.getScopeUri()));

        GooglePlayGames gpg = gpg(TestHost.start(host, ADULT));
        Recorder recorder = listen(gpg, true);
        // The kept e1 lacks the app-folder scope this listener needs, so the silent attempt fails.
        // The second call made during it is dropped, which gives a single fail.
        gpg.signIn(false);
        gpg.signIn(false);
        idle();
        gpg.signIn(true);
        gpg.signIn(true);
        assertTrue(asList(answer(host, "e1").getStringArrayExtra(GoogleSignIn.EXTRA_SCOPES))
                .contains(Drive.SCOPE_APPFOLDER.getScopeUri()));
        // The second interactive call made during the first started no further activity.
        assertNull(shadowOf(host).getNextStartedActivity());
        assertEquals(asList("fail", "success e1"), recorder.events);

        GooglePlayGames next = gpg(TestHost.start(host, ADULT));
        Recorder nextRecorder = listen(next, true);
        // e1 was now kept with the app-folder scope, so a silent sign-in on a new manager
        // succeeds.
        next.signIn(false);
        idle();
        assertEquals(asList("success e1"), nextRecorder.events);
    }
}
