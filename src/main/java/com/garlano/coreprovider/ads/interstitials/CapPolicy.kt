package com.garlano.coreprovider.ads.interstitials

import com.garlano.coreprovider.ads.domain.CapPeriod
import com.garlano.coreprovider.ads.domain.FrequencyCap

/**
 * Keeps the times interstitials were shown and says whether a unit may show again under the caps:
 * a cap counts the impressions of its unit (or of every unit for ALL) within its period.
 */
class CapPolicy(
    private val caps: () -> List<FrequencyCap>,
    private val clock: () -> Long = System::currentTimeMillis
) {
    private val impressions = ArrayList<Pair<String, Long>>()

    @Synchronized
    fun canShow(unitId: String): Boolean {
        val now = clock()
        return caps().map { it.config }
            .filter { it.period != CapPeriod.NO_CAPS && it.appliesTo(unitId) }
            .none { cap ->
                val since = now - cap.windowMillis
                impressions.count { (unit, time) -> time > since && cap.appliesTo(unit) } >= cap.maxImpressions
            }
    }

    @Synchronized
    fun onShown(unitId: String) {
        impressions.add(unitId to clock())
    }
}
