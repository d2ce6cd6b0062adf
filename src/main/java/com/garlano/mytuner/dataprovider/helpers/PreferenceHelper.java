/*
 * Wraps the default SharedPreferences so that callers name each key by its string resource id.
 * Every getter and setter first resolves the id with context.getString, then reads or writes under
 * that key. Each single setter applies on its own. edit gathers several changes on one editor so
 * they are applied in a single apply call.
 */
package com.garlano.mytuner.dataprovider.helpers;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import java.util.function.Consumer;

/** Default-preference access by the resource id of the key. */
public final class PreferenceHelper {
    private PreferenceHelper() {
    }

    /**
     * Looks up the default preferences again on every call instead of keeping a reference.
     */
    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * The fallback is returned when the key is absent. A key stored with a different type makes
     * SharedPreferences throw ClassCastException, and the same holds for the other getters.
     */
    public static int getInt(Context context, int keyRes, int fallback) {
        return prefs(context).getInt(context.getString(keyRes), fallback);
    }

    public static long getLong(Context context, int keyRes, long fallback) {
        return prefs(context).getLong(context.getString(keyRes), fallback);
    }

    public static boolean getBoolean(Context context, int keyRes, boolean fallback) {
        return prefs(context).getBoolean(context.getString(keyRes), fallback);
    }

    public static String getString(Context context, int keyRes, String fallback) {
        return prefs(context).getString(context.getString(keyRes), fallback);
    }

    /**
     * apply updates memory at once and writes to disk in the background, so a read straight after
     * the call already sees the new value.
     */
    public static void putInt(Context context, int keyRes, int value) {
        prefs(context).edit().putInt(context.getString(keyRes), value).apply();
    }

    public static void putLong(Context context, int keyRes, long value) {
        prefs(context).edit().putLong(context.getString(keyRes), value).apply();
    }

    public static void putBoolean(Context context, int keyRes, boolean value) {
        prefs(context).edit().putBoolean(context.getString(keyRes), value).apply();
    }

    public static void putString(Context context, int keyRes, String value) {
        prefs(context).edit().putString(context.getString(keyRes), value).apply();
    }

    /** Runs the block on one editor and applies its changes together. */
    public static void edit(Context context, Consumer<SharedPreferences.Editor> block) {
        // Every change the block makes goes into this one editor. Nothing takes effect until apply
        // runs after the block returns.
        SharedPreferences.Editor editor = prefs(context).edit();
        block.accept(editor);
        editor.apply();
    }
}
