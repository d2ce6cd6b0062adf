/*
 * Value types for deciding whether the SDK start goes ahead: the remote setting, a per-month start
 * count, the decision itself and the reason for a stop.
 */
package com.garlano.monedata

/** The INIT_MONEDATA_SDK remote setting; a limit of 0 means none. */
data class MonedataConfig(
    val sdkEnabled: Boolean,
    val startWifiOnly: Boolean,
    val minSessionCountToStart: Int,
    val maxStartsPerMonth: Int,
    val maxZappingsPerMonth: Int,
    val disabledAdapters: List<String>,
)

/**
 * Pairs a month id with the number of starts counted for it.
 */
data class MonthlyState(val monthId: Int, val startsCount: Int)

/**
 * There are three outcomes: Ignore carries nothing, Stop names one StopReason, and Start carries
 * the adapter names to leave disabled.
 */
sealed class StartDecision {
    data object Ignore : StartDecision()
    data class Stop(val reason: StopReason) : StartDecision()
    data class Start(val disabledAdapters: List<String>) : StartDecision()
}

enum class StopReason {
    REMOTE_CONFIG_DISABLED,
    NOT_WIFI_CONNECTION,
    WAITING_SECOND_SESSION,
    MONTHLY_START_LIMIT_REACHED,
    MONTHLY_ZAPPINGS_LIMIT_REACHED,
}
