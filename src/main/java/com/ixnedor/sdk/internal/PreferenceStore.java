/*
 * Passes calls straight through to one SharedPreferences instance: contains, getBoolean and getAll
 * forward the same key and default.
 */
package com.ixnedor.sdk.internal;

import android.content.SharedPreferences;

import java.util.Map;

/**
 * The SDK's preferences, read through SharedPreferences
 */
public final class PreferenceStore {
    public final SharedPreferences preferences;

    public PreferenceStore(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    public boolean contains(String key) {
        return preferences.contains(key);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    /**
     * The raw Map keeps each value in its stored type, so callers must check or cast every entry.
     */
    public Map getAll() {
        return preferences.getAll();
    }
}
