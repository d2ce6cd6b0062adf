// Stand-in for Firebase Analytics (not served): events and user properties go to the log, nothing is sent.
// The logged events are kept, in order, and the user properties by name, so that a run can read them back.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.util.Pair;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FirebaseAnalytics {
    private static FirebaseAnalytics instance;

    public enum ConsentType { ANALYTICS_STORAGE, AD_STORAGE, AD_USER_DATA, AD_PERSONALIZATION }

    public enum ConsentStatus { GRANTED, DENIED }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) instance = new FirebaseAnalytics();
        return instance;
    }

    private final List<Pair<String, Bundle>> loggedEvents = new ArrayList<>();

    public synchronized void logEvent(String name, Bundle params) {
        Log.d("FirebaseAnalytics", "event " + name + " " + params);
        loggedEvents.add(Pair.create(name, params == null ? new Bundle() : new Bundle(params)));
    }

    public synchronized List<Pair<String, Bundle>> getLoggedEvents() {
        return new ArrayList<>(loggedEvents);
    }

    private final Map<String, String> userProperties = new HashMap<>();

    /** A null value clears the property. */
    public synchronized void setUserProperty(String name, String value) {
        Log.d("FirebaseAnalytics", "property " + name + "=" + value);
        if (value == null) userProperties.remove(name);
        else userProperties.put(name, value);
    }

    public synchronized Map<String, String> getUserProperties() {
        return new HashMap<>(userProperties);
    }

    public void setConsent(Map<ConsentType, ConsentStatus> consent) {
        Log.d("FirebaseAnalytics", "consent " + consent);
    }
}
