package com.tordato.countryradios.localpushes.spec

/** When to show which local pushes, by category. */
data class LocalPushSpec(val timingsByCategory: Map<LocalPushCategory, List<AlarmTiming>>) {
    fun timingsFor(category: LocalPushCategory): List<AlarmTiming> = timingsByCategory[category].orEmpty()

    companion object {
        fun empty() = LocalPushSpec(emptyMap())
    }
}

/** key is the name a remote spec uses for the category. */
enum class LocalPushCategory(val id: Int, val isZapping: Boolean) {
    PLAY_RADIO_LESS_THAN_1(0, false),
    ZAPPING_BETWEEN_0_AND_3(1, true),
    ZAPPING_GREATER_THAN_3(2, true),
    PODCAST_PLAYS_GREATER_THAN_0(3, false),
    CHURNED_7_DAYS_OR_MORE(4, false);

    val key: String get() = name

    companion object {
        fun fromKey(key: String): LocalPushCategory? = entries.firstOrNull { it.key == key }
        fun all(): List<LocalPushCategory> = entries
    }
}

/** Shown daysAfterFirstOpen days after the first open, shifted by offsetMinutes. */
data class AlarmTiming(val daysAfterFirstOpen: Int, val offsetMinutes: Int, val messages: List<PushMessage>)

/** playable is the key of the station the push opens, or null. */
data class PushMessage(val title: String, val content: String, val playable: String?)
