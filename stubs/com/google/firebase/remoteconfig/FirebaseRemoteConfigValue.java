// Stand-in for com.google.firebase:firebase-config's FirebaseRemoteConfigValue (not served here).
package com.google.firebase.remoteconfig;

public interface FirebaseRemoteConfigValue {
    String asString();
}
