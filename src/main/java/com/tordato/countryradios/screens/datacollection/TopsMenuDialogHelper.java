/*
 * Shows the tops-menu dialog fragment at most once per install. A boolean in the default shared
 * preferences records that it was displayed, and showTopsMenuDialogIfNeeded reads that flag before
 * showing. Showing the dialog does not set the flag itself, so markTopsMenuDisplayed must be
 * called for later checks to skip it.
 */
package com.tordato.countryradios.screens.datacollection;

import android.app.Application;
import android.content.SharedPreferences;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;

public final class TopsMenuDialogHelper {
    public static final TopsMenuDialogHelper instance = new TopsMenuDialogHelper();

    public final void markTopsMenuDisplayed(Application app) {
        SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(app).edit();
        edit.putBoolean("pref_tops_menu_dialog_displayed", true);
        edit.apply();
    }

    public final void showTopsMenuDialog(AppCompatActivity activity) {
        Application application = activity.getApplication();
        String tag = "TOPS_MENU_DIALOG";
        // A fragment already attached under the same tag means the dialog is on screen, so
        // repeated calls do not stack extra copies.
        if (activity.getSupportFragmentManager().findFragmentByTag(tag) != null) {
            return;
        }
        new TopsMenuDialogFragment().show(activity.getSupportFragmentManager(), tag);
    }

    public final void showTopsMenuDialogIfNeeded(AppCompatActivity activity) {
        TopsMenuDialogHelper helper = instance;
        Application app = activity.getApplication();

        if (helper.isTopsMenuDisplayed(app)) {
            return;
        }
        helper.showTopsMenuDialog(activity);
    }
    public final boolean isTopsMenuDisplayed(Application app) {
        return PreferenceManager.getDefaultSharedPreferences(app)
                .getBoolean("pref_tops_menu_dialog_displayed", false);
    }
}
