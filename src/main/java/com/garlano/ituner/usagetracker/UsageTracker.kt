package com.garlano.ituner.usagetracker

import com.garlano.mytuner.dataprovider.db.objects.Station

/** The user's usage counters: sessions, plays and flags. */
interface UsageTracker {
    fun getTodayTotal(): Long
    fun getDailyCount(): Int
    fun recordSessionStart(startTimestamp: Long)
    fun getLastSessionTime(): Long
    fun getFirstLaunchTime(): Long
    fun isRatingPromptShown(): Boolean
    fun markRatingPromptShown()
    fun markIntroShown()
    fun incrementSession()
    fun getPlayCount(): Long
    fun getTotalPlayTime(): Long
    fun setPlayTimes(totalTime: Long, sessionTime: Long)
    fun incrementPlayCount()
    fun setSavedCount(count: Int)
    fun isTrackingPaused(): Boolean
    fun isIntroShown(): Boolean
    fun getLastPlayTime(): Long
    fun setLastPlayableId(playable: Station)
    fun getSessionDuration(): Long
    fun incrementDailyCount()
    fun setLastPlayTime(timestamp: Long)
    fun markRated()
    fun getSessionStart(): Long
    fun isRated(): Boolean
    fun getDailyStreak(): Int
    fun getSessionCount(): Int
    fun markTrackingPaused()
    fun setTrackedItem(itemId: Long, itemName: String)
    /** Station plays: each is a zapping. */
    fun zappingCount(): Long
    fun getInteractionCount(): Int
    fun getPodcastPlays(): Long
    fun incrementPodcastPlays()
    /** The first launch, in epoch seconds. */
    fun delaySeconds(): Long
    /** Sessions so far. */
    val launchCount: Int
    /** The launch count at the last rating prompt. */
    var lastPromptLaunch: Int
    /** Whole days since the first launch. */
    val daysUsed: Int
    val isPremium: Boolean

    companion object {
        /** A return within this time continues the paused session. */
        const val SESSION_TIMEOUT_MILLIS = 30 * 60 * 1000L

        @Volatile
        private var pausedAt = 0L

        fun onSessionPaused(tracker: UsageTracker) {
            pausedAt = System.currentTimeMillis()
        }

        /** Starts and counts a new session on the first resume or after a long pause; true when it did. */
        fun onSessionResumed(tracker: UsageTracker): Boolean {
            val now = System.currentTimeMillis()
            val isNewSession = tracker.getSessionStart() == 0L || pausedAt == 0L || now - pausedAt >= SESSION_TIMEOUT_MILLIS
            pausedAt = 0L
            if (!isNewSession) return false
            tracker.recordSessionStart(now)
            tracker.incrementSession()
            return true
        }
    }
}
