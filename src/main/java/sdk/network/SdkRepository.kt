package sdk.network

import java.util.concurrent.TimeUnit
import sdk.data.model.ConnectivityType
import sdk.network.data.remote.config.RemoteConfig
import sdk.network.data.remote.model.CoverageConfig

/**
 * The SDK's bookkeeping over the preference store: the monthly share of background speed tests,
 * counted separately for Wi-Fi and mobile.
 */
class SdkRepository(
    val preferenceStore: PreferenceStore,
    val appInfoHelper: AppInfoHelper,
    val database: CrowdDatabaseHelper,
    val standbyHelper: StandbyBucketHelper,
    val timeSource: TimeSource
) {
    private val window = TimeUnit.DAYS.toMillis(30)

    private fun monthStart(type: ConnectivityType): Long =
        if (type == ConnectivityType.WIFI) preferenceStore.wifiMonthStart else preferenceStore.mobileMonthStart

    private fun usedCount(type: ConnectivityType): Int =
        if (type == ConnectivityType.WIFI) preferenceStore.wifiSpeedTestCount else preferenceStore.mobileSpeedTestCount

    /** A month that has not begun or is over starts afresh at [now], with nothing used. */
    private fun windowExpired(type: ConnectivityType, now: Long): Boolean {
        val start = monthStart(type)
        return start == 0L || now - start >= window
    }

    fun hasBackgroundQuota(type: ConnectivityType, now: Long): Boolean {
        val coverage = RemoteConfig.config?.coverageConfig ?: CoverageConfig()
        val max = if (type == ConnectivityType.WIFI) coverage.monthlyWifiSpeedTests else coverage.monthlyMobileSpeedTests
        if (windowExpired(type, now)) return MonthlyQuota(now, max, now).hasQuotaLeft(0)
        return MonthlyQuota(now, max, monthStart(type)).hasQuotaLeft(usedCount(type))
    }

    /** Counts one background test against the month of [type]. */
    fun countBackgroundTest(type: ConnectivityType, now: Long) {
        val expired = windowExpired(type, now)
        val count = if (expired) 1 else usedCount(type) + 1
        if (type == ConnectivityType.WIFI) {
            if (expired) preferenceStore.setWifiMonthStart(now)
            preferenceStore.setWifiSpeedTestCount(count)
        } else {
            if (expired) preferenceStore.setMobileMonthStart(now)
            preferenceStore.setMobileSpeedTestCount(count)
        }
        preferenceStore.setLastBackgroundSpeedTestTime(now)
    }

    companion object : SdkRepositoryCompanion() {
        @JvmField @Volatile var instance: SdkRepository? = null
    }
}
