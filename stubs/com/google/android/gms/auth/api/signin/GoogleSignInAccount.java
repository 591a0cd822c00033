/*
 * Stand-in for play-services-auth's GoogleSignInAccount: the Google account a player signed in
 * with (its id) and the scopes it granted. Parcelable, as the sign-in listeners receive it.
 */
package com.google.android.gms.auth.api.signin;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.api.Scope;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class GoogleSignInAccount implements Parcelable {

    private final String id;
    final Set<String> scopeUris;

    GoogleSignInAccount(String id, String[] scopeUris) {
        this.id = id;
        this.scopeUris = new HashSet<>(Arrays.asList(scopeUris == null ? new String[0] : scopeUris));
    }

    public String getId() {
        return id;
    }

    boolean hasScopes(Scope... scopes) {
        for (Scope scope : scopes) {
            if (!scopeUris.contains(scope.getScopeUri())) {
                return false;
            }
        }
        return true;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeStringArray(scopeUris.toArray(new String[0]));
    }
}
