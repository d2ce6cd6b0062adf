/*
 * SharedPreferences helpers whose reads never throw: getters check contains first and fall back to
 * the default on a missing key, a null string or a type mismatch. Writes come in two forms.
 * applyXOrRemove stages a put or remove on an editor that the caller applies, while putXOrRemove
 * opens its own editor and applies it. In both forms a null value removes the key.
 */
package io.bidmachine.util;

import android.content.SharedPreferences;

import kotlin.jvm.functions.Function1;

public abstract class PreferencesUtils {

    /**
     * Each key is removed with its own edit and apply, so this makes one asynchronous write per
     * key.
     */
    public static final void clearAll(SharedPreferences preferences) {
        for (Object o : preferences.getAll().keySet()) {
            String it = (String) o;
            remove(preferences, it);
        }
    }

    /**
     * The editor function receives the Editor. If it throws, apply is skipped, the staged changes
     * are never written, and the error is swallowed.
     */
    public static final void edit(SharedPreferences preferences, Function1 editor) {
        try {
            android.content.SharedPreferences.Editor preferencesEditor = preferences.edit();
            editor.invoke(preferencesEditor);
            preferencesEditor.apply();
        } catch (Throwable t) {
        }
    }

    public static final int getIntOrDefault(SharedPreferences preferences, String key, int defaultValue) {
        try {
            // Checking contains first keeps a missing key away from getInt. A value stored as
            // another type throws ClassCastException, which lands in the catch and returns
            // defaultValue.
            if (preferences.contains(key)) {
                return preferences.getInt(key, defaultValue);
            }
        } catch (Throwable t) {
        }
        return defaultValue;
    }

    public static final long getLongOrDefault(SharedPreferences preferences, String key, long defaultValue) {
        try {
            if (preferences.contains(key)) {
                return preferences.getLong(key, defaultValue);
            }
        } catch (Throwable t) {
        }
        return defaultValue;
    }

    public static final String getStringOrDefault(SharedPreferences preferences, String key, String defaultValue) {
        try {
            if (preferences.contains(key)) {
                // A null result also falls back to defaultValue.
                String string = preferences.getString(key, defaultValue);
                if (string != null) {
                    return string;
                }
            }
        } catch (Throwable t) {
        }
        return defaultValue;
    }

    /**
     * Returns the same editor so calls can be chained; nothing is written until the caller applies
     * or commits it.
     */
    public static final android.content.SharedPreferences.Editor applyIntOrRemove(android.content.SharedPreferences.Editor editor, String key, Integer value) {
        if (value == null) {
            editor.remove(key);
        } else {
            int intValue = value;
            editor.putInt(key, intValue);
        }
        return editor;
    }

    /**
     * The null branch goes through remove, which applies on an editor of its own.
     */
    public static final void putIntOrRemove(SharedPreferences preferences, String key, Integer value) {
        if (value == null) {
            remove(preferences, key);
        } else {
            android.content.SharedPreferences.Editor preferencesEditor = preferences.edit();
            int safeValue = value;
            preferencesEditor.putInt(key, safeValue);
            preferencesEditor.apply();
        }
    }

    public static final android.content.SharedPreferences.Editor applyLongOrRemove(android.content.SharedPreferences.Editor editor, String key, Long value) {
        if (value == null) {
            editor.remove(key);
        } else {
            long longValue = value;
            editor.putLong(key, longValue);
        }
        return editor;
    }

    public static final void putLongOrRemove(SharedPreferences preferences, String key, Long value) {
        if (value == null) {
            remove(preferences, key);
        } else {
            android.content.SharedPreferences.Editor preferencesEditor = preferences.edit();
            long longValue = value;
            preferencesEditor.putLong(key, longValue);
            preferencesEditor.apply();
        }
    }

    public static final android.content.SharedPreferences.Editor applyStringOrRemove(android.content.SharedPreferences.Editor editor, String key, String value) {
        if (value == null) {
            editor.remove(key);
        } else {
            editor.putString(key, value);
        }
        return editor;
    }

    public static final void putStringOrRemove(SharedPreferences preferences, String key, String value) {
        if (value == null) {
            remove(preferences, key);
        } else {
            android.content.SharedPreferences.Editor preferencesEditor = preferences.edit();
            preferencesEditor.putString(key, value);
            preferencesEditor.apply();
        }
    }

    /**
     * Applies at once on a new editor, so each call is a separate write.
     */
    public static final void remove(SharedPreferences preferences, String key) {
        preferences.edit().remove(key).apply();
    }

}
