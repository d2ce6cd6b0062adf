package com.garlano.coreprovider.ads.domain

/**
 * At most [maxImpressions] impressions of [adUnit] (of every unit when [isAll]) within
 * [capPeriodValue] × [period].
 */
data class CapConfig(
    val isAll: Boolean,
    val adUnit: String?,
    val maxImpressions: Int,
    val capPeriodValue: Int,
    val period: CapPeriod
) {
    fun appliesTo(unitId: String): Boolean = isAll || adUnit == unitId

    val windowMillis: Long get() = capPeriodValue * period.millis
}
