package com.tordato.speedchecker.wrapper

sealed class StartDecision {
    data class Stop(val reason: StopReason) : StartDecision()
    /** timeoutMinutes <= 0 means no timeout. */
    data class Start(val timeoutMinutes: Int) : StartDecision()
}

enum class StopReason {
    BLOCKED_MANUFACTURER,
    REMOTE_CONFIG_DISABLED,
    NOT_WIFI_CONNECTION,
    WAITING_SECOND_SESSION,
    MONTHLY_START_LIMIT_REACHED,
    MONTHLY_ZAPPINGS_LIMIT_REACHED,
    SESSION_TIMEOUT_REACHED,
}

data class DecisionResult(val decision: StartDecision)

/** The INIT_SPEEDCHECKER_SDK_2 remote setting. */
data class RemoteConfig2(
    val sdkEnabled: Boolean,
    val startWifiOnly: Boolean,
    val minSessionCountToStart: Int,
    val maxStartsPerMonth: Int,
    val maxMinutesPerSession: Int,
    val maxZappingsPerMonth: Int,
)

data class MonthlyCounters(val monthId: Int, val startsThisMonth: Int)

/** Tags of the SDK's WorkManager jobs to cancel when it is switched off; none are known to this build. */
val speedcheckerWorkerTags: Iterable<String> = emptyList()

/** Manufacturers on which the SDK never runs; none are blocked in this build. */
val blockedManufacturers: List<String> = emptyList()
