package com.tordato.countryradios.notifications.recentcontent

/** What a suggestion in the notification opens. */
sealed class SuggestionTarget {
    data class StationTarget(val playableKey: String) : SuggestionTarget()
}
