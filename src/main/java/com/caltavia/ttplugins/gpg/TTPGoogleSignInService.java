/*
 * Manages Google Play Games sign-in and relays each outcome to the registered TTPSignInListener
 * set. signIn first waits for a known consent status, then drops duplicate calls while an attempt
 * is in progress. It then either tries a silent sign-in or launches the interactive sign-in intent
 * through TTPEmptyActivity, and that intent itself waits until PopupMgr allows the sign-in popup.
 * The success and failure paths clear the in-progress flag, close the sign-in popup slot and
 * notify listeners. A user cancellation is stored in shared preferences so it can be read across
 * launches.
 */
package com.caltavia.ttplugins.gpg;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.Gravity;

import com.caltavia.ttplugins.core.TTPAppLifeCycleMgr;
import com.caltavia.ttplugins.core.TTPServiceManager;
import com.caltavia.ttplugins.core.activities.TTPEmptyActivity;
import com.caltavia.ttplugins.core.common.TTPAppInfo;
import com.caltavia.ttplugins.core.common.TTPUtils;
import com.caltavia.ttplugins.core.enums.AudienceMode;
import com.caltavia.ttplugins.core.enums.ConsentType;
import com.caltavia.ttplugins.core.enums.TTPsourceType;
import com.caltavia.ttplugins.core.interfaces.GooglePlayGames;
import com.caltavia.ttplugins.core.interfaces.PopupMgr;
import com.caltavia.ttplugins.core.interfaces.PrivacySettings;
import com.caltavia.ttplugins.core.interfaces.internal.TTPService;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesClient;
import com.google.android.gms.tasks.Task;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONObject;

public class TTPGoogleSignInService implements TTPService, PopupMgr.Listener, PrivacySettings.Listener, GooglePlayGames {

    GoogleSignInAccount mAccount;
    GoogleSignInClient mGoogleSignInClient;

    private static final String TAG = "TTPGoogleSignInService";
    /**
     * Request code handed to TTPEmptyActivity together with the sign-in intent.
     */
    static final int RC_SIGN_IN = 9001;
    private static final int RC_GAMES = 9002;

    private static final String SHAREDPREFS_KEY = "TTPSocial";
    /**
     * Boolean under the TTPSocial preferences. saveSignInCancelation writes it and
     * signInWasCanceled reads it, defaulting to false when it was never written.
     */
    private static final String SHAREDPREFS_SIGNIN_CANCELED = "shared_prefs_signin_canceled";

    Activity mActivity;
    /**
     * Once any listener registers with needSaveOnDisk, this stays true and getGoogleSignInOptions
     * adds the Drive app-folder scope.
     */
    boolean mNeedAppDataScope;

    private PopupMgr mPopupMgr;
    /**
     * Set when startSignInIntent is blocked by another popup; onAllPopupsClosed replays the intent
     * while it is true.
     */
    private boolean signInCalledWhilePopupIsDisplayed;
    /**
     * Set when signIn runs before consent is known; onConsentUpdate then repeats signIn with the
     * saved force value.
     */
    private boolean signInCalledBeforeConsent;
    private boolean signInCalledBeforeConsentForce;

    private final PrivacySettings mPrivacySettings;
    private final TTPAppLifeCycleMgr mAppLifeCycleMgr;

    /**
     * Blocks overlapping sign-in attempts. It is cleared by onSignInSuccess, onSignInFail and
     * signInWasCanceled.
     */
    private boolean mIsSigningIn = false;


    /**
     * A HashSet, so registering the same listener twice still notifies it only once per result.
     */
    Set<TTPSignInListener> listeners;

    public TTPGoogleSignInService(TTPServiceManager.ServiceMap services, JSONObject servicesConfig) {

        TTPAppLifeCycleMgr appLifeCycleMgr = services.getService(TTPAppLifeCycleMgr.class);
        mActivity = services.getService(TTPAppInfo.class).getActivity();
        mNeedAppDataScope = false;
        appLifeCycleMgr.register(new AppLifeCycleListener(this));
        signInCalledWhilePopupIsDisplayed = false;

        listeners = new HashSet<>();

        mPopupMgr = services.getService(PopupMgr.class);
        if (mPopupMgr != null) {
            mPopupMgr.addListener(this);
        }

        mPrivacySettings = services.getService(PrivacySettings.class);
        if (mPrivacySettings != null) {
            mPrivacySettings.addListener(this);
        }

        mAppLifeCycleMgr = services.getService(TTPAppLifeCycleMgr.class);
    }

    /**
     * Options are rebuilt on every call, so a scope request made after an earlier call takes
     * effect on the next sign-in attempt.
     */
    final GoogleSignInOptions getGoogleSignInOptions() {
        if (mNeedAppDataScope) {
            return new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN)
                    .requestScopes(Drive.SCOPE_APPFOLDER)
                    .build();
        } else {
            return GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN;
        }
    }

    /**
     * A null account counts as failure. Only the user-cancelled status code is persisted before
     * failing; any other ApiException just fails.
     */
    final void onSignInActivityResult(Intent data) {
        Log.d(TAG, "onSignInActivityResult: ");
        Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
        try {
            GoogleSignInAccount account = task.getResult(ApiException.class);
            if (account != null) {
                saveSignInCancelation(false);
                onSignInSuccess(account);
            } else {
                onSignInFail();
            }
        } catch (ApiException exception) {
            Log.w(TAG, "onSignInActivityResult::apiExceptionStatusCode: "
                    + exception.getStatusCode());
            if (exception.getStatusCode() == GoogleSignInStatusCodes.SIGN_IN_CANCELLED) {
                saveSignInCancelation(true);
            }

            onSignInFail();
        }
    }

    /**
     * Closing the TTP_GPG_SIGNIN source lets PopupMgr release any popups it held back while
     * sign-in was shown.
     */
    final void onSignInFail() {
        Log.d(TAG, "onSignInFail: ");
        mIsSigningIn = false;
        mAccount = null;

        if (mPopupMgr != null) {
            mPopupMgr.onClose(TTPsourceType.TTP_GPG_SIGNIN);
        }

        for (TTPSignInListener listener : listeners) {
            listener.onSignInFail();
        }
    }

    final void onSignInSuccess(GoogleSignInAccount account) {
        Log.d(TAG, "onSignInSuccess: ");

        mIsSigningIn = false;
        mAccount = account;
        // Anchors Play Games notification popups at the top centre of the activity's content view,
        // which is why this runs only after an account is known.
        GamesClient gamesClient = Games.getGamesClient(mActivity, mAccount);
        gamesClient.setGravityForPopups(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        gamesClient.setViewForPopups(mActivity.findViewById(android.R.id.content));

        if (mPopupMgr != null) {
            mPopupMgr.onClose(TTPsourceType.TTP_GPG_SIGNIN);
        }

        for (TTPSignInListener listener : listeners) {
            listener.onSignInSuccess(account);
        }
    }

    final void saveSignInCancelation(boolean canceled) {
        Log.d(TAG, "saveSignInCancelation::isCanceled: " + canceled);
        SharedPreferences.Editor editor = mActivity.getSharedPreferences(SHAREDPREFS_KEY, Context.MODE_PRIVATE).edit();
        editor.putBoolean(SHAREDPREFS_SIGNIN_CANCELED, canceled);
        editor.apply();
    }

    final void startSignInIntent() {
        Log.d(TAG, "startSignInIntent: ");

        // Defer the sign-in UI until other popups have been closed
        if (mPopupMgr != null && !mPopupMgr.shouldShow(TTPsourceType.TTP_GPG_SIGNIN)) {
            // The in-progress flag stays set, so further signIn calls are ignored until
            // onAllPopupsClosed launches the deferred intent.
            signInCalledWhilePopupIsDisplayed = true;
            return;
        }

        signInCalledWhilePopupIsDisplayed = false;

        if (mPopupMgr != null) {
            // Marks the sign-in popup as shown before launching, so PopupMgr can hold back other
            // popups until onClose.
            mPopupMgr.onShow(TTPsourceType.TTP_GPG_SIGNIN);
        }

        Intent intent = mGoogleSignInClient.getSignInIntent();

        TTPEmptyActivity.openActivityForGoogleSignIn(mActivity, intent, RC_SIGN_IN, mAppLifeCycleMgr);
    }

    private void trySilentSignIn() {
        Log.d(TAG, "trySilentSignIn: ");
        GoogleSignInOptions gso = getGoogleSignInOptions();
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(mActivity);

        // When the cached last account already holds every required scope (including the
        // app-folder scope if requested), success is reported at once. Otherwise a silent sign-in
        // runs and SilentSignInListener handles its result on the activity.
        if (GoogleSignIn.hasPermissions(account, gso.getScopeArray())) {
            onSignInSuccess(account);
        } else {
            mGoogleSignInClient.silentSignIn().addOnCompleteListener(mActivity, new SilentSignInListener(this));
        }
    }

    @Override
    public void addGoogleSignInListener(TTPSignInListener listener, boolean needSaveOnDisk) {
        listeners.add(listener);
        if (needSaveOnDisk) {
            mNeedAppDataScope = true;
        }
    }

    @Override
    public boolean enabled() {
        // Example: with privacy settings present and an audience mode other than NON_CHILDREN or
        // MIXED_NON_CHILDREN, this returns false and signOut does nothing.
        return mPrivacySettings == null ||
                mPrivacySettings.getAudienceMode() == AudienceMode.NON_CHILDREN ||
                mPrivacySettings.getAudienceMode() == AudienceMode.MIXED_NON_CHILDREN;
    }

    @Override
    public String getServiceVersion() {
        return TTPUtils.parseServiceVersion("6.2.0.0.4");
    }

    @Override
    public boolean isSignedIn() {
        return mAccount != null;
    }

    @Override
    public void onAllPopupsClosed() {
        // This calls startSignInIntent directly rather than signIn, because the in-progress flag
        // from the original call is still set and signIn would drop the request.
        if (signInCalledWhilePopupIsDisplayed) {
            startSignInIntent();
        }
    }

    @Override
    public void onConsentUpdate() {
        // The force value saved from the deferred call picks silent or interactive sign-in again.
        if (signInCalledBeforeConsent) {
            signIn(signInCalledBeforeConsentForce);
        }
    }

    @Override
    public void signIn(boolean force) {
        Log.d(TAG, "signIn::force=" + force);
        // Listeners hear of failure right away, but the in-progress flag is left unset, so the
        // replay from onConsentUpdate is not blocked.
        if (mPrivacySettings != null && mPrivacySettings.getConsent() == ConsentType.UNKNOWN) {
            signInCalledBeforeConsent = true;
            signInCalledBeforeConsentForce = force;
            Log.d(TAG, "onSignInFail: sign in failed because still have no consent status. " +
                    "Will attempt again if and when consent status is gotten");
            for (TTPSignInListener listener : listeners) {
                listener.onSignInFail();
            }
            return;
        }
        signInCalledBeforeConsent = false;

        // A repeated call during an attempt returns without notifying listeners; they get only the
        // result of the running attempt.
        if (mIsSigningIn) {
            return;
        }

        mIsSigningIn = true;
        mGoogleSignInClient = GoogleSignIn.getClient(mActivity, getGoogleSignInOptions());
        if (force) {
            startSignInIntent();
        } else {
            trySilentSignIn();
        }
    }

    @Override
    public boolean signInWasCanceled() {
        Log.d(TAG, "signInWasCanceled: ");
        // Reading the flag also resets the in-progress state, allowing a new signIn afterwards.
        mIsSigningIn = false;
        SharedPreferences sharedPreferences = mActivity.getSharedPreferences(SHAREDPREFS_KEY, Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean(SHAREDPREFS_SIGNIN_CANCELED, false);
    }

    @Override
    public void signOut() {
        if (!enabled()) {
            return;
        }

        // The result of the sign-out is handled by SignOutListener; mAccount is not cleared here.
        mGoogleSignInClient.signOut().addOnCompleteListener(new SignOutListener(this));
    }
}
