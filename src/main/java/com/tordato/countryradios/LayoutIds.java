package com.tordato.countryradios;

/** The app's layouts, read from R. */
public final class LayoutIds {
    public static final int notificationSuggestionsSmall = R.layout.notification_suggestions_small;
    public static final int notificationSuggestionsBig = R.layout.notification_suggestions_big;

    public static final int controls = R.layout.controls;
    public static final int miniPlayer = R.layout.mini_player;

    public static final int sleepTimerPreference = R.layout.sleep_timer_preference;
    public static final int dialog_snackbar = R.layout.dialog_snackbar;

    private LayoutIds() {
    }
}
