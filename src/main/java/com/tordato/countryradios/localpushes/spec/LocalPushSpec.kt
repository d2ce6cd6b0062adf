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

/**
 * playable is the macro token of the station the push opens, or null. The title is the content
 * line and content the body; both may hold macro tokens.
 */
data class PushMessage(val title: String, val content: String, val playable: String?) {
    val contentMacros: List<PushMacro> get() = PushMacro.findIn(title)
    val bodyMacros: List<PushMacro> get() = PushMacro.findIn(content)
    val playableToken: String? get() = playable

    fun resolveContent(values: Map<PushMacro, String>) = PushMacro.replaceIn(title, values)
    fun resolveBody(values: Map<PushMacro, String>) = PushMacro.replaceIn(content, values)
}

/** A token in a push text that stands for the user's own content. */
enum class PushMacro(val token: String) {
    LAST_PLAYED_STATION("{last_played_station}");

    companion object {
        fun fromToken(token: String): PushMacro? = entries.firstOrNull { it.token == token }
        fun findIn(text: String): List<PushMacro> = entries.filter { text.contains(it.token) }
        fun replaceIn(text: String, values: Map<PushMacro, String>) =
            values.entries.fold(text) { acc, (macro, value) -> acc.replace(macro.token, value) }
    }
}
