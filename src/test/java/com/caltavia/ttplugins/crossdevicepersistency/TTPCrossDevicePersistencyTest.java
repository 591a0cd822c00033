/*
 * Tests the cross-device persistency service, which keeps key/value pairs in local storage and
 * syncs them with a Play Games saved game. Each test builds the service through a fresh
 * TTPServiceManager and, where needed, stores a signed-in account first. It then drains the main
 * looper so that snapshot tasks finish. Results are read from the fake PlayGamesServer's saved
 * game, from the dirty flag in TTPLocalStorage and from the static UnityPlayer.messages list.
 * Conflicts come either from unsaved local edits found at sign-in, or from a commit made stale by
 * another device. Unity answers a conflict through onStoreChangeResponse, and SnapshotCoordinator
 * tracks the open and close state of each saved game by name.
 */
package com.caltavia.ttplugins.crossdevicepersistency;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

import com.caltavia.ttplugins.core.TTPServiceManager;
import com.caltavia.ttplugins.core.common.TTPLocalStorage;
import com.caltavia.ttplugins.core.interfaces.CrossDevicePersistency;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.PlayGamesServer;
import com.google.android.gms.games.SnapshotsClient;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.unity3d.player.UnityPlayer;

import java.util.Arrays;
import java.util.UUID;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedLooper;

@RunWith(RobolectricTestRunner.class)
public class TTPCrossDevicePersistencyTest {

    /**
     * Consent NE with a non-child audience. The sign-in service is listed before the persistency
     * service.
     */
    private static final String CONFIGURATION = "{privacySettings: {audienceMode: 'NON_CHILDREN', consent: 'NE'}, services: ["
            + "{type: 'com.caltavia.ttplugins.core.interfaces.GooglePlayGames', class: 'com.caltavia.ttplugins.gpg.TTPGoogleSignInService'},"
            + "{type: 'com.caltavia.ttplugins.core.interfaces.CrossDevicePersistency', class: 'com.caltavia.ttplugins.crossdevicepersistency.TTPCrossDevicePersistencyImpl'}]}";
    /**
     * Name of the saved game; cloud() and the coordinator lookups use it to find the same snapshot
     * the service writes.
     */
    private static final String SAVE = "snapshotTemp";

    private final Activity host = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * A random player per test instance, so that saved games kept on the fake server under
     * PlayGamesServer.player do not carry over between tests.
     */
    private final String player = UUID.randomUUID().toString();

    @Before
    public void clearUnity() {
        // The message list is static and shared by every test, so it is cleared before each one;
        // the assertions compare the whole list.
        UnityPlayer.messages.clear();
    }

    private TTPCrossDevicePersistencyImpl start() throws Exception {
        // Each call builds a new manager and service over the same activity, so a second call acts
        // like a relaunch that reads the same local storage.
        return (TTPCrossDevicePersistencyImpl) new TTPServiceManager(host, new JSONObject(CONFIGURATION)).getService(CrossDevicePersistency.class);
    }

    /** The player signed in on this device before: the sign-in activity kept the account. */
    private void keepAccount() {
        GoogleSignIn.getClient(host, GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN);
        // Feeds the result intent the sign-in activity would return, with this player's id and two
        // scopes: the games sign-in scope and the Drive app-folder scope. After this,
        // getLastSignedInAccount returns this player.
        GoogleSignIn.getSignedInAccountFromIntent(new Intent().putExtra(GoogleSignIn.EXTRA_ACCOUNT_ID, player).putExtra(GoogleSignIn.EXTRA_SCOPES,
                new String[]{GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN.getScopeArray()[0].getScopeUri(), Drive.SCOPE_APPFOLDER.getScopeUri()}));
    }

    private TTPCrossDevicePersistencyImpl signedIn() throws Exception {
        keepAccount();
        TTPCrossDevicePersistencyImpl cdp = start();
        cdp.signIn();
        idle();
        return cdp;
    }

    private static void idle() {
        // Runs every task already due on the paused main looper; the snapshot open, commit and
        // sign-in callbacks complete through it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private PlayGamesServer.SavedGame cloud() {
        return PlayGamesServer.player(player).savedGames.get(SAVE);
    }

    /** Another device of the same player writes the saved game. */
    private void otherDeviceWrites(String json) {
        // A separate snapshots client on the same account, so this write does not pass through the
        // service under test.
        SnapshotsClient other = Games.getSnapshotsClient(host, GoogleSignIn.getLastSignedInAccount(host));
        // getResult is read at once, so the open task has already completed here; true asks for
        // the snapshot to be created if it is missing.
        Snapshot snapshot = other.open(SAVE, true).getResult().getData();
        snapshot.getSnapshotContents().writeBytes(json.getBytes());
        other.commitAndClose(snapshot, new SnapshotMetadataChange.Builder().build());
    }

    private boolean dirty() {
        // The service keeps its dirty flag under this key; a new TTPLocalStorage reads the
        // persisted value, not any in-memory copy.
        return new TTPLocalStorage(host).getBoolean("ttpCDPDirtyFlag", false);
    }

    @Test
    public void keepsValuesLocallyAndMarksThemDirtyOffline() throws Exception {
        // With no sign-in, writes stay local and only raise the dirty flag.
        TTPCrossDevicePersistencyImpl cdp = start();
        cdp.setObjectForKey(5, "coins");
        cdp.setObjectForKey("knight", "hero");
        assertEquals(5, cdp.objectForKey("coins"));
        assertNull(cdp.objectForKey("gems"));
        // A new instance reads the value the first one wrote, so values are persisted and not only
        // held in memory.
        assertEquals("knight", start().objectForKey("hero"));
        assertTrue(dirty());
    }

    @Test
    public void signedInWriteGoesToTheSavedGame() throws Exception {
        TTPCrossDevicePersistencyImpl cdp = signedIn();
        cdp.setObjectForKey(7, "coins");
        // Idling after each write lets that commit finish before the next write opens the snapshot
        // again.
        idle();
        cdp.setObjectForKey(true, "vip");
        idle();
        // The saved game holds the whole map as one JSON object, with both keys in the order they
        // were set.
        assertEquals("{\"coins\":7,\"vip\":true}", new String(cloud().data));
        // The dirty flag is cleared once a signed-in write has been committed.
        assertFalse(dirty());
    }

    @Test
    public void signInAppliesTheFirstSavedGame() throws Exception {
        keepAccount();
        otherDeviceWrites("{\"coins\":9,\"gems\":2}");
        TTPCrossDevicePersistencyImpl cdp = signedIn();
        // The changed keys reach Unity in one message, joined by ";".
        assertEquals(Arrays.asList("OnCDPUpdate {\"keysChanged\":\"coins;gems\"}"), UnityPlayer.messages);
        assertEquals(9, cdp.objectForKey("coins"));
        // The coordinator holds no state for the saved game after sign-in, so its open was
        // released.
        assertNull(SnapshotCoordinator.INSTANCE.lookup(SAVE).getResult());
    }

    /** Local edits made offline, then a sign-in that finds other data in the cloud. */
    private TTPCrossDevicePersistencyImpl unsavedEditsAtSignIn() throws Exception {
        keepAccount();
        otherDeviceWrites("{\"coins\":9}");
        TTPCrossDevicePersistencyImpl cdp = start();
        // The offline edit raises the dirty flag; the cloud has coins 9 and local has coins 3, so
        // the two differ.
        cdp.setObjectForKey(3, "coins");
        cdp.signIn();
        idle();
        // Instead of applying the cloud data, sign-in asks Unity with reason 0 and lists the
        // differing key, while the local value stays in place until Unity answers.
        assertEquals(Arrays.asList("OnCDPStoreChange { \"reason\":0, \"keysChanged\":\"coins\"}"), UnityPlayer.messages);
        assertEquals(3, cdp.objectForKey("coins"));
        return cdp;
    }

    @Test
    public void unsavedEditsAtSignInAskUnityAndLocalIsWritten() throws Exception {
        TTPCrossDevicePersistencyImpl cdp = unsavedEditsAtSignIn();
        // LOCAL keeps the local map and writes it over the cloud data, which clears the dirty
        // flag.
        cdp.onStoreChangeResponse("LOCAL");
        idle();
        assertEquals("{\"coins\":3}", new String(cloud().data));
        assertFalse(dirty());
    }

    @Test
    public void dialogRemoteButtonTakesTheCloudData() throws Exception {
        TTPCrossDevicePersistencyImpl cdp = unsavedEditsAtSignIn();
        // INTERNAL_TTP makes the service show its own AlertDialog; the test then presses its
        // negative button.
        cdp.onStoreChangeResponse("INTERNAL_TTP");
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(9, cdp.objectForKey("coins"));
        // The negative button takes the cloud value 9. It is reported as the second message, after
        // the store-change question, while the saved game keeps the cloud data.
        assertEquals("OnCDPUpdate {\"keysChanged\":\"coins\"}", UnityPlayer.messages.get(1));
        assertEquals("{\"coins\":9}", new String(cloud().data));
    }

    @Test
    public void remoteAnswerLeavesNothingUnsavedAndEqualEditsAreNotAsked() throws Exception {
        TTPCrossDevicePersistencyImpl cdp = unsavedEditsAtSignIn();
        // REMOTE takes the cloud data and leaves nothing marked unsaved.
        cdp.onStoreChangeResponse("REMOTE");
        idle();
        assertFalse(dirty());
        // a relaunch whose offline edit ends up equal to the cloud data
        UnityPlayer.messages.clear();
        TTPCrossDevicePersistencyImpl relaunched = start();
        // The relaunched instance's offline edit equals the cloud value, so findConflictingKeys
        // finds no difference and sign-in sends nothing.
        relaunched.setObjectForKey(9, "coins");
        relaunched.signIn();
        idle();
        assertTrue(UnityPlayer.messages.isEmpty());
        assertEquals(9, relaunched.objectForKey("coins"));
        assertNull(SnapshotCoordinator.INSTANCE.lookup(SAVE).getResult());
    }

    @Test
    public void editAfterSignOutIsKeptForTheNextSignIn() throws Exception {
        TTPCrossDevicePersistencyImpl cdp = signedIn();
        cdp.setObjectForKey(1, "coins");
        idle();
        // After sign-out the next write cannot reach the cloud, so it stays local and dirty.
        cdp.signOut();
        idle();
        cdp.setObjectForKey(2, "coins");
        idle();
        assertTrue(dirty());
        // The account is stored again before signing in once more.
        keepAccount();
        cdp.signIn();
        idle();
        // The cloud holds coins 1 and local holds coins 2, so the kept offline edit is asked
        // about, just as at a first sign-in.
        assertEquals(Arrays.asList("OnCDPStoreChange { \"reason\":0, \"keysChanged\":\"coins\"}"), UnityPlayer.messages);
        assertEquals(2, cdp.objectForKey("coins"));
    }

    /**
     * The saved game holds {"coins":1}; this device opens it to write {"coins":2}, and another
     * device writes otherJson before the commit, which so comes too late and leaves a conflict.
     */
    private TTPCrossDevicePersistencyImpl staleCommit(String otherJson) throws Exception {
        TTPCrossDevicePersistencyImpl cdp = signedIn();
        // The first write is committed, so the saved game holds {"coins":1}.
        cdp.setObjectForKey(1, "coins");
        idle();
        cdp.setObjectForKey(2, "coins");
        // Runs looper tasks one at a time, at most 100, until the coordinator reports the save as
        // "open". This device then holds the snapshot open but has not committed.
        for (int i = 0; i < 100 && !"open".equals(SnapshotCoordinator.INSTANCE.lookup(SAVE).getResult()); i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        otherDeviceWrites(otherJson);
        // This device's commit now lands on an outdated snapshot. The server keeps the other
        // device's data as current and stores this device's map as conflictData.
        idle();
        assertEquals(otherJson, new String(cloud().data));
        assertEquals("{\"coins\":2}", new String(cloud().conflictData));
        return cdp;
    }

    @Test
    public void conflictFromAnotherDeviceIsAskedAndResolvedWithTheAnswer() throws Exception {
        TTPCrossDevicePersistencyImpl cdp = staleCommit("{\"coins\":7,\"gems\":3}");
        // The next write meets the conflict. Compared with local {"coins":2}, the cloud has coins
        // 7 and a gems key that local lacks, so both keys are asked about.
        cdp.setObjectForKey(5, "gold");
        idle();
        assertEquals(Arrays.asList("OnCDPStoreChange { \"reason\":0, \"keysChanged\":\"coins;gems\"}"), UnityPlayer.messages);
        cdp.onStoreChangeResponse("LOCAL");
        idle();
        assertNull(cloud().conflictId);
        // After the LOCAL answer the conflict is resolved, so no conflict id remains. The saved
        // game is the local map plus the new gold key, and gems is dropped.
        assertEquals("{\"coins\":2,\"gold\":5}", new String(cloud().data));
    }

    @Test
    public void conflictWithoutDifferencesKeepsLocalWithoutAsking() throws Exception {
        // The other device wrote the same map, so the conflict has no differing keys.
        TTPCrossDevicePersistencyImpl cdp = staleCommit("{\"coins\":2}");
        cdp.setObjectForKey(5, "gold");
        idle();
        assertTrue(UnityPlayer.messages.isEmpty());
        assertNull(cloud().conflictId);
        // The conflict is resolved with the local map without asking Unity.
        assertEquals("{\"coins\":2,\"gold\":5}", new String(cloud().data));
    }

    @Test
    public void conflictingKeysAreTheChangedThenTheOneSidedOnes() throws Exception {
        // Equal pairs are skipped. Differing values come first (b), then keys only in the first
        // object (only), then keys only in the second (more).
        assertArrayEquals(new String[]{"b", "only", "more"}, TTPCrossDevicePersistencyImpl.findConflictingKeys(
                new JSONObject("{a:1, b:2, only:3}"), new JSONObject("{a:1, b:5, more:4}")));
        // Equal objects give null, not an empty array.
        assertNull(TTPCrossDevicePersistencyImpl.findConflictingKeys(new JSONObject("{a:1}"), new JSONObject("{a:1}")));
    }

    @Test
    public void openWaitsForTheCloseInProgressAndAFailedOpenCloses() throws Exception {
        SnapshotCoordinator coordinator = SnapshotCoordinator.INSTANCE;
        String name = "save-" + player;
        // The name is marked as closing first, so the open request made next has to wait.
        coordinator.markClosing(name);
        Task<Result> opening = coordinator.markOpening(name);
        idle();
        // The open task stays incomplete as long as the close has not been released.
        assertFalse(opening.isComplete());
        assertEquals("closing", coordinator.lookup(name).getResult());
        SnapshotCoordinator.release(coordinator, name);
        // After release, the loop polls the looper up to 50 times, waiting up to 100 ms each time,
        // until the waiting open completes.
        for (int i = 0; i < 50 && !opening.isComplete(); i++) {
            ((ShadowPausedLooper) shadowOf(Looper.getMainLooper())).poll(100);
            idle();
        }
        assertTrue(opening.isSuccessful());
        assertEquals("opening", coordinator.lookup(name).getResult());
        // A failed open passed to OpenCompleteListener clears the name's state, so it is neither
        // opening nor open.
        new OpenCompleteListener(coordinator, name).onComplete(Tasks.forException(new Exception("offline")));
        assertNull(coordinator.lookup(name).getResult());
    }
}
