/*
 * Collects the layout resource ids for notifications, player controls, toolbars, list screens,
 * cards, native ads, the sleep timer preference and a snackbar dialog. Each is an id to pass to
 * LayoutInflater or to a binding's inflate call, not a view.
 */
package com.tordato.countryradios;

/** The app's layouts, read from R. */
public final class LayoutIds {
    /**
     * The small and big suggestion layouts are separate ids, so a change to the views of one
     * layout does not carry over to the other.
     */
    public static final int notificationSuggestionsSmall = R.layout.notification_suggestions_small;
    public static final int notificationSuggestionsBig = R.layout.notification_suggestions_big;

    public static final int controls = R.layout.controls;
    public static final int miniPlayer = R.layout.mini_player;

    public static final int toolbar = R.layout.toolbar;
    public static final int toolbarSearch = R.layout.toolbar_search;
    public static final int searchBar = R.layout.search_bar;
    public static final int listingScreen = R.layout.listing_screen;
    public static final int stationCard = R.layout.station_card;
    public static final int imageTextCard = R.layout.image_text_card;
    public static final int imageDoubleTextCard = R.layout.image_double_text_card;
    public static final int imageTwoTextCard = R.layout.image_two_text_card;
    public static final int imageButtonThreeTextCard = R.layout.image_button_three_text_card;
    public static final int nativeAdLayout = R.layout.native_ad_list_item;
    public static final int sleepTimerPreference = R.layout.sleep_timer_preference;
    public static final int dialog_snackbar = R.layout.dialog_snackbar;

    private LayoutIds() {
    }
}
