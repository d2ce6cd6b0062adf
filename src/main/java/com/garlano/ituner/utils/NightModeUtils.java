/*
 * Applies the night mode setting through AppCompatDelegate and tells whether an activity is
 * currently drawn in night mode. The setting is either passed in or read from default shared
 * preferences.
 */
package com.garlano.ituner.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.preference.PreferenceManager;

import com.garlano.itunerlib.StringResources;

public final class NightModeUtils {
    public static final NightModeUtils INSTANCE = new NightModeUtils();

    public static void applyTheme$default(NightModeUtils utils, Context context, String theme, int mask, Object marker) {
        // When bit 2 of mask is set, theme is replaced by null, so applyTheme falls back to the
        // stored preference.
        if ((mask & 2) != 0) {
            theme = null;
        }

        utils.applyTheme(context, theme);
    }

    public final void applyTheme(Context context, String theme) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String prefKey = context.getString(StringResources.pref_night_mode);
        String nightModePref = theme;
        if (nightModePref == null) {
            // A missing preference defaults to "yes", which turns night mode on.
            nightModePref = prefs.getString(prefKey, "yes");
        }

        if (nightModePref != null) {
            // Switching on hashCode and then checking equals selects by string value. Null or any
            // value other than "auto", "no" or "yes" leaves the current default mode unchanged.
            switch (nightModePref.hashCode()) {
                case 3005871:
                    if (nightModePref.equals("auto")) {
                        // "auto" makes the app follow the system setting.
                        AppCompatDelegate.setDefaultNightMode(-1);
                    }
                    break;
                case 3521:
                    if (nightModePref.equals("no")) {
                        AppCompatDelegate.setDefaultNightMode(1);
                    }
                    break;
                case 119527:
                    if (nightModePref.equals("yes")) {
                        AppCompatDelegate.setDefaultNightMode(2);
                    }
                    break;
            }
        }
    }

    public final boolean isNightMode(Activity activity) {
        int currentMode = activity.getResources().getConfiguration().uiMode & 48;
        // Any masked value other than 16 returns true.
        return currentMode != 16;
    }
}
