/*
 * Stand-in for play-services-auth's GoogleSignIn. The device keeps the last signed-in account and
 * its scopes in shared preferences until sign-out. The sign-in activity (see
 * GoogleSignInClient.getSignInIntent) answers with a result intent: the account the user chose
 * under EXTRA_ACCOUNT_ID and the scopes granted under EXTRA_SCOPES; a result without an account
 * is a cancelled sign-in.
 */
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashSet;
import java.util.Set;

public final class GoogleSignIn {

    public static final String EXTRA_ACCOUNT_ID = "com.google.android.gms.auth.ACCOUNT_ID";
    public static final String EXTRA_SCOPES = "com.google.android.gms.auth.SCOPES";

    private static final String PREFS = "com.google.android.gms.signin";
    private static final String KEY_ID = "accountId";
    private static final String KEY_SCOPES = "scopes";

    /** The device the sign-in activity keeps the chosen account on (set by every client). */
    private static Context device;

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        device = activity.getApplicationContext();
        return new GoogleSignInClient(activity, options);
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        SharedPreferences prefs = prefs(context);
        String id = prefs.getString(KEY_ID, null);
        if (id == null) {
            return null;
        }
        return new GoogleSignInAccount(id, prefs.getStringSet(KEY_SCOPES, new HashSet<String>()).toArray(new String[0]));
    }

    public static boolean hasPermissions(GoogleSignInAccount account, Scope... scopes) {
        return account != null && account.hasScopes(scopes);
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String id = data == null ? null : data.getStringExtra(EXTRA_ACCOUNT_ID);
        if (id == null) {
            return Tasks.forException(new ApiException(new Status(GoogleSignInStatusCodes.SIGN_IN_CANCELLED)));
        }
        GoogleSignInAccount account = new GoogleSignInAccount(id, data.getStringArrayExtra(EXTRA_SCOPES));
        if (device != null) {
            prefs(device).edit().putString(KEY_ID, id).putStringSet(KEY_SCOPES, new HashSet<>(account.scopeUris)).apply();
        }
        return Tasks.forResult(account);
    }

    static void forget(Context context) {
        prefs(context).edit().clear().apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
