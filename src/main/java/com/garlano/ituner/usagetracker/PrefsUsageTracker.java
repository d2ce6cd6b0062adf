/*
 * Stores app usage counters and flags in preferences through PreferenceHelper: sessions, plays,
 * the daily streak, a monthly usage counter, rating and intro flags, and a tracked item. Getters
 * and setters pass string resource ids. Batched edits get an editor instead and need real key
 * strings, which getPreferenceKey resolves. recordSessionStart reads the previous session start
 * and first launch time before it writes. It then writes one batch that starts a new session and
 * resets the per-session values. The monthly counter resets itself when the month changes, in
 * loadTodayUsage, before saveTodayUsage adds one.
 */
package com.garlano.ituner.usagetracker;

import android.app.Application;

import com.garlano.coreprovider.preferences.PremiumPreferences;
import com.garlano.itunerlib.R;
import com.garlano.itunerlib.StringResources;
import com.garlano.mytuner.dataprovider.db.objects.PlayableRecord;
import com.garlano.mytuner.dataprovider.db.objects.Station;
import com.garlano.mytuner.dataprovider.helpers.PreferenceHelper;

import java.util.Calendar;

public final class PrefsUsageTracker implements UsageTracker {
    /**
     * Serves as the context for every preference read and write, and for resolving key strings.
     */
    public final Application application;

    public PrefsUsageTracker(Application application) {
        this.application = application;
    }

    @Override
    public long getTodayTotal() {
        // Returns the current month's usage counter; it is reset to 0 first if the stored month is
        // not the current one.
        return this.loadTodayUsage().getDayCount();
    }

    @Override
    public int getDailyCount() {
        return PreferenceHelper.getInt(this.application, StringResources.pref_daily_count, 0);
    }

    @Override
    public void recordSessionStart(final long startTimestamp) {
        // Both values are read before the edit runs, so they reflect the previous session. For
        // example, a previous start on one day with a stored streak of 3 and a new start on the
        // next day gives a streak of 4.
        final long firstLaunchTime = this.getFirstLaunchTime();
        final int dailyStreak = nextDailyStreak(this.getSessionStart(), startTimestamp);
        PreferenceHelper.edit(this.application, editor -> {
            // The first session's start is the first launch; a day's first session extends the streak.
            if (firstLaunchTime == 0L) {
                editor.putLong(getPreferenceKey(R.string.pref_first_launch_time), startTimestamp);
            }
            editor.putInt(getPreferenceKey(R.string.pref_daily_streak), dailyStreak);
            editor.putInt(getPreferenceKey(StringResources.pref_session_count), getSessionCount() + 1);
            editor.putLong(getPreferenceKey(StringResources.pref_session_start), startTimestamp);
            // Per-session values are cleared at every session start: last play time, session
            // duration and daily count, and tracking is unpaused.
            editor.putLong(getPreferenceKey(StringResources.pref_last_play_time), 0L);
            editor.putLong(getPreferenceKey(StringResources.pref_session_duration), 0L);
            editor.putInt(getPreferenceKey(StringResources.pref_daily_count), 0);
            editor.putBoolean(getPreferenceKey(StringResources.pref_tracking_paused), false);
        });
    }

    @Override
    public long getLastSessionTime() {
        return PreferenceHelper.getLong(this.application, StringResources.pref_last_session_time, 0L);
    }

    @Override
    public long getFirstLaunchTime() {
        return PreferenceHelper.getLong(this.application, R.string.pref_first_launch_time, 0L);
    }

    @Override
    public boolean isRatingPromptShown() {
        return PreferenceHelper.getBoolean(this.application, StringResources.pref_rating_prompt_shown, false);
    }

    @Override
    public void markRatingPromptShown() {
        PreferenceHelper.putBoolean(this.application, StringResources.pref_rating_prompt_shown, true);
    }

    @Override
    public void markIntroShown() {
        PreferenceHelper.putBoolean(this.application, StringResources.pref_intro_shown, true);
    }

    @Override
    public void incrementSession() {
        // The last session time is kept in epoch seconds, the unit its readers compute days from.
        PreferenceHelper.putLong(this.application, StringResources.pref_last_session_time, System.currentTimeMillis() / 1000L);
        // Each call adds one to the current month's usage counter.
        this.saveTodayUsage();
    }

    // Year and month encoded as yyyyMM
    public final int currentMonthKey() {
        Calendar todayCalendar = Calendar.getInstance();
        // Calendar months count from zero, so the +1 makes the last two digits run from 01 to 12;
        // month index 0 of year Y gives Y*100+1.
        int monthKey = (todayCalendar.get(Calendar.MONTH) + 1) + (todayCalendar.get(Calendar.YEAR) * 100);
        return monthKey;
    }

    public final DayUsage loadTodayUsage() {
        int monthKey = this.currentMonthKey();
        int lastMonth = PreferenceHelper.getInt(this.application, StringResources.pref_usage_month, 0);
        long dayCount = PreferenceHelper.getLong(this.application, StringResources.pref_usage_month_count, 0L);
        // On first use the stored month is 0, which never matches, so the counter is initialized
        // by the reset below.
        if (lastMonth == monthKey) {
            return new DayUsage(monthKey, dayCount);
        }
        // A new month has started: reset the stored counter
        PreferenceHelper.edit(this.application, editor -> {
            editor.putInt(getPreferenceKey(StringResources.pref_usage_month), monthKey);
            editor.putLong(getPreferenceKey(StringResources.pref_usage_month_count), 0L);
        });
        return new DayUsage(monthKey, 0L);
    }

    public void saveTodayUsage() {
        // Going through loadTodayUsage means a new month starts from 0 and is stored as 1. Within
        // the same month a stored 5 becomes 6.
        DayUsage usage = this.loadTodayUsage();
        PreferenceHelper.edit(this.application, editor -> {
            editor.putInt(getPreferenceKey(StringResources.pref_usage_month), usage.getMonthKey());
            editor.putLong(getPreferenceKey(StringResources.pref_usage_month_count), usage.getDayCount() + 1L);
        });
    }

    public final String getPreferenceKey(int key) {
        // Needed inside edit lambdas, because the editor takes key strings while the
        // PreferenceHelper getters take resource ids.
        return this.application.getString(key);
    }

    @Override
    public long getPlayCount() {
        return PreferenceHelper.getLong(this.application, StringResources.pref_play_count, 0L);
    }

    @Override
    public long getTotalPlayTime() {
        return PreferenceHelper.getLong(this.application, StringResources.pref_total_play_time, 0L);
    }

    @Override
    public void setPlayTimes(final long totalTime, final long sessionTime) {
        PreferenceHelper.edit(this.application, editor -> {
            editor.putLong(getPreferenceKey(StringResources.pref_total_play_time), totalTime);
            editor.putLong(getPreferenceKey(StringResources.pref_session_duration), sessionTime);
        });
    }

    @Override
    public void incrementPlayCount() {
        // Reads and then writes the stored count; an absent count starts from 0, so the first play
        // stores 1.
        long count = this.getPlayCount() + 1L;
        PreferenceHelper.putLong(this.application, StringResources.pref_play_count, count);
    }

    @Override
    public void setSavedCount(int count) {
        PreferenceHelper.putInt(this.application, StringResources.pref_saved_count, count);
    }

    @Override
    public boolean isTrackingPaused() {
        return PreferenceHelper.getBoolean(this.application, StringResources.pref_tracking_paused, false);
    }

    @Override
    public boolean isIntroShown() {
        return PreferenceHelper.getBoolean(this.application, StringResources.pref_intro_shown, false);
    }

    @Override
    public long getLastPlayTime() {
        return PreferenceHelper.getLong(this.application, StringResources.pref_last_play_time, 0L);
    }

    @Override
    public void setLastPlayableId(Station playable) {
        // Only PlayableRecord instances are stored; any other Station leaves the previous id in
        // place. CurrentPlayableUseCase reads this id back.
        if (playable instanceof PlayableRecord) {
            PreferenceHelper.putLong(this.application, StringResources.pref_last_playable_id, ((PlayableRecord) playable).getObjectId());
        }
    }

    @Override
    public long getSessionDuration() {
        return PreferenceHelper.getLong(this.application, StringResources.pref_session_duration, 0L);
    }

    @Override
    public void incrementDailyCount() {
        PreferenceHelper.putInt(this.application, StringResources.pref_daily_count, this.getDailyCount() + 1);
    }

    @Override
    public void setLastPlayTime(long timestamp) {
        PreferenceHelper.putLong(this.application, StringResources.pref_last_play_time, timestamp);
    }

    @Override
    public void markRated() {
        PreferenceHelper.putBoolean(this.application, StringResources.pref_rated, true);
    }

    @Override
    public long getSessionStart() {
        return PreferenceHelper.getLong(this.application, StringResources.pref_session_start, 0L);
    }

    @Override
    public boolean isRated() {
        return PreferenceHelper.getBoolean(this.application, StringResources.pref_rated, false);
    }

    @Override
    public int getDailyStreak() {
        return PreferenceHelper.getInt(this.application, R.string.pref_daily_streak, 0);
    }

    /** The streak after a session that starts at [start]: kept the same day, +1 the next day, else 1. */
    private int nextDailyStreak(final long lastStart, final long start) {
        // A zero last start means no earlier session has been recorded, so the streak starts at 1.
        if (lastStart == 0L) {
            return 1;
        }
        Calendar last = Calendar.getInstance();
        last.setTimeInMillis(lastStart);
        Calendar now = Calendar.getInstance();
        now.setTimeInMillis(start);
        if (last.get(Calendar.YEAR) == now.get(Calendar.YEAR) && last.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR)) {
            // max lifts a stored streak of 0 to 1 for a second session on the same day.
            return Math.max(1, this.getDailyStreak());
        }
        // Moving the previous start forward one day before comparing handles year ends: the last
        // day of one year becomes day 1 of the next. Calendar uses the device's default time zone,
        // so day boundaries are local.
        last.add(Calendar.DAY_OF_YEAR, 1);
        boolean nextDay = last.get(Calendar.YEAR) == now.get(Calendar.YEAR) && last.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR);
        return nextDay ? this.getDailyStreak() + 1 : 1;
    }

    @Override
    public int getSessionCount() {
        return PreferenceHelper.getInt(this.application, StringResources.pref_session_count, 0);
    }

    @Override
    public void markTrackingPaused() {
        PreferenceHelper.putBoolean(this.application, StringResources.pref_tracking_paused, true);
    }

    @Override
    public void setTrackedItem(long itemId, String itemName) {
        PreferenceHelper.putLong(this.application, StringResources.pref_tracked_item_id, itemId);
        PreferenceHelper.putString(this.application, StringResources.pref_tracked_item_name, itemName);
    }

    @Override
    public long zappingCount() {
        return this.getPlayCount();
    }

    @Override
    public int getInteractionCount() {
        // Same value as getPlayCount; the int cast keeps only the low 32 bits once the count
        // passes Integer.MAX_VALUE.
        return (int) this.getPlayCount();
    }

    @Override
    public long getPodcastPlays() {
        return PreferenceHelper.getLong(this.application, R.string.pref_podcast_play_count, 0L);
    }

    @Override
    public void incrementPodcastPlays() {
        PreferenceHelper.putLong(this.application, R.string.pref_podcast_play_count, this.getPodcastPlays() + 1L);
    }

    @Override
    public long delaySeconds() {
        // Converts the first launch time, stored in milliseconds, to seconds; it is 0 before any
        // session has been recorded.
        return this.getFirstLaunchTime() / 1000L;
    }

    @Override
    public int getLaunchCount() {
        return this.getSessionCount();
    }

    @Override
    public int getLastPromptLaunch() {
        return PreferenceHelper.getInt(this.application, R.string.pref_last_prompt_launch, 0);
    }

    @Override
    public void setLastPromptLaunch(int launch) {
        // Set as the rating prompt opens, so the prompt counts as shown.
        PreferenceHelper.putInt(this.application, R.string.pref_last_prompt_launch, launch);
        // Writing the launch number also sets the rating-prompt-shown flag.
        this.markRatingPromptShown();
    }

    @Override
    public int getDaysUsed() {
        long firstLaunch = this.getFirstLaunchTime();
        // Whole days since first launch, truncated: 36 hours gives 1. It is 0 until a first launch
        // time is stored.
        return firstLaunch == 0L ? 0 : (int) ((System.currentTimeMillis() - firstLaunch) / (24L * 60 * 60 * 1000));
    }

    @Override
    public boolean isPremium() {
        // Builds a new PremiumPreferences on each call and reads the flag from it.
        return new PremiumPreferences(this.application).isPremium();
    }
}
