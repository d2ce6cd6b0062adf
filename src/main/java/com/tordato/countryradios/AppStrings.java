/*
 * Gathers the app's string resource ids under one class, so other code can name them without
 * reaching into R. Each field is an int id, not text. Callers resolve it through Context.getString
 * or Resources, which pick the value for the current locale and configuration. The fields cover
 * app and Facebook setup, preference keys, push notification texts, menu and dialog labels, the
 * sleep timer and snackbars. The private constructor leaves the class as a holder of constants
 * only.
 */
package com.tordato.countryradios;

/** The app's string resources, read from R. */
public final class AppStrings {
    public static final int app_name = R.string.app_name;
    public static final int facebook_app_id = R.string.facebook_app_id;
    public static final int facebook_client_token = R.string.facebook_client_token;
    public static final int preference_config = R.string.preference_config;
    /**
     * Preference keys are held here as ids. The key in SharedPreferences is the resolved text, so
     * each id must go through getString before it is used as a key.
     */
    public static final int pref_key_feature_enabled = R.string.pref_key_feature_enabled;
    /** The same key that NightModeUtils reads. */
    public static final int pref_key_night_mode = R.string.pref_night_mode;
    /**
     * Push texts are declared as Title and Content pairs that share a name stem and number, for
     * example playRadioPush2Title beside playRadioPush2Content.
     */
    public static final int playRadioPush1Title = R.string.playRadioPush1Title;
    public static final int playRadioPush1Content = R.string.playRadioPush1Content;
    public static final int playRadioPush2Title = R.string.playRadioPush2Title;
    public static final int playRadioPush2Content = R.string.playRadioPush2Content;
    public static final int playRadioPush3Title = R.string.playRadioPush3Title;
    public static final int playRadioPush3Content = R.string.playRadioPush3Content;
    public static final int zappingPush1Title = R.string.zappingPush1Title;
    public static final int zappingPush1Content = R.string.zappingPush1Content;
    public static final int zappingPush2Title = R.string.zappingPush2Title;
    public static final int zappingPush2Content = R.string.zappingPush2Content;
    public static final int zappingPush3Title = R.string.zappingPush3Title;
    public static final int zappingPush3Content = R.string.zappingPush3Content;
    public static final int churnedPushTitle = R.string.churnedPushTitle;
    public static final int churnedPushContent = R.string.churnedPushContent;

    /**
     * This is declared as a string resource, so reading it gives text. A caller that needs a
     * number has to convert it, and text that is not a number would fail that conversion.
     */
    public static final int suggestionsStationCount = R.string.suggestionsStationCount;
    public static final int topsMenuDialogMessage = R.string.topsMenuDialogMessage;
    public static final int topsMenuDialogAccept = R.string.topsMenuDialogAccept;
    public static final int topsMenuDialogDecline = R.string.topsMenuDialogDecline;

    public static final int bottomMenuFirstTitle = R.string.bottomMenuFirstTitle;
    public static final int bottomMenuSecondTitle = R.string.bottomMenuSecondTitle;
    public static final int bottomMenuSecondAltTitle = R.string.bottomMenuSecondAltTitle;
    public static final int bottomMenuWorldTitle = R.string.bottomMenuWorldTitle;
    public static final int bottomMenuPodcastsTitle = R.string.bottomMenuPodcastsTitle;
    public static final int bottomMenuLastTitle = R.string.bottomMenuLastTitle;
    public static final int bottomMenuNewsTitle = R.string.bottomMenuNewsTitle;
    public static final int CID_SUGGESTIONS = R.string.CID_SUGGESTIONS;

    /** The sleep timer's minutes, the key SleepTimer reads. */
    public static final int sleepTimerMinutesKey = R.string.pref_sleep_timer_minutes;
    /**
     * The running timer's start time: 0 when off. It shares the key that SleepTimer.cancelSleepTimer
     * clears, so a finished or cancelled timer also reads as off here.
     */
    public static final int sleepTimerStartKey = R.string.pref_sleep_timer_end;
    public static final int sleepTimerDialogTitle = R.string.sleepTimerDialogTitle;
    public static final int sleepTimerDialogMessage = R.string.sleepTimerDialogMessage;
    public static final int pref_key_top_stations_autoplay_done = R.string.pref_key_top_stations_autoplay_done;
    public static final int snackbar_station_message = R.string.snackbar_station_message;
    public static final int snackbar_action_play = R.string.snackbar_action_play;
    public static final int snackbar_action_close = R.string.snackbar_action_close;

    /**
     * The constructor is private and empty, so the class is never instantiated.
     */
    private AppStrings() {
    }
}
