// Stand-in for Firebase Remote Config's value type (firebase-config, not served).
package com.google.firebase.remoteconfig;

public interface FirebaseRemoteConfigValue {
    int getSource();

    String asString();

    /** Like the real value: "true"/"1"/"yes"/"on" and "false"/"0"/"no"/"off"/"" are booleans; else it throws. */
    boolean asBoolean() throws IllegalArgumentException;
}
