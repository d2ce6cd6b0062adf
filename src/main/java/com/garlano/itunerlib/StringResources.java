/*
 * Re-exports the library's string resource ids as static int constants, so code outside the
 * generated R class can name preference keys and the sleep timer notification title through one
 * holder. Each field copies its R.string value once, when the class is initialized. A caller still
 * turns an id into text with a Context; for example, context.getString(pref_night_mode) gives the
 * key under which that preference is stored.
 */
package com.garlano.itunerlib;

/** Preference keys and texts of the library, read from R. */
public final class StringResources {
    /**
     * Fields that start with pref_ hold resource ids of keys, not the keys themselves. Such an id
     * is what PreferenceHelper takes as keyRes before it resolves it to the key string.
     */
    public static final int pref_daily_count = R.string.pref_daily_count;
    public static final int pref_session_count = R.string.pref_session_count;
    public static final int pref_session_start = R.string.pref_session_start;
    public static final int pref_last_play_time = R.string.pref_last_play_time;
    public static final int pref_session_duration = R.string.pref_session_duration;
    public static final int pref_tracking_paused = R.string.pref_tracking_paused;
    public static final int pref_last_session_time = R.string.pref_last_session_time;
    public static final int pref_tracked_item_id = R.string.pref_tracked_item_id;
    public static final int pref_tracked_item_name = R.string.pref_tracked_item_name;
    public static final int pref_rating_prompt_shown = R.string.pref_rating_prompt_shown;
    public static final int pref_intro_shown = R.string.pref_intro_shown;
    public static final int pref_usage_month = R.string.pref_usage_month;
    public static final int pref_usage_month_count = R.string.pref_usage_month_count;
    public static final int pref_play_count = R.string.pref_play_count;
    public static final int pref_total_play_time = R.string.pref_total_play_time;
    public static final int pref_saved_count = R.string.pref_saved_count;
    public static final int pref_last_playable_id = R.string.pref_last_playable_id;
    public static final int pref_rated = R.string.pref_rated;
    public static final int pref_night_mode = R.string.pref_night_mode;
    public static final int pref_sleep_timer_end = R.string.pref_sleep_timer_end;
    public static final int pref_sleep_timer_minutes = R.string.pref_sleep_timer_minutes;
    public static final int sleep_timer_notification_title = R.string.sleep_timer_notification_title;

    /**
     * The private constructor keeps this constant holder from being instantiated from outside the
     * class.
     */
    private StringResources() {
    }
}
