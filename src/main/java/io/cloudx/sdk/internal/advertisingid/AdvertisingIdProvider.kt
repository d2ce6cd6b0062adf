package io.cloudx.sdk.internal.advertisingid

import android.content.Context
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import io.cloudx.sdk.internal.Logger
import io.cloudx.sdk.internal.util.CoroutineRunners
import io.cloudx.sdk.internal.util.SingletonProvider
import java.util.concurrent.CancellationException
import io.cloudx.sdk.internal.util.withIoContext

/**
 * Utility class for fetching advertising ID asynchronously
 */
@Suppress("MemberVisibilityCanBePrivate")
internal class AdvertisingIdProvider private constructor(private val context: Context) {

    /**
     * One logger per provider, tagged with the class name.
     */
    private val logger = Logger.instance.buildTagOnly("AdvertisingIdProvider")

    @Volatile
    private var cachedAdvertisingId: AdvertisingIdData? = null

    /**
     * Fetch advertising ID asynchronously
     * Returns cached value if available, otherwise fetches from Google Play Services
     */
    suspend fun fetchAdvertisingId(): AdvertisingIdData {
        // Return cached value if available
        cachedAdvertisingId?.let { return it }

        // Fetch advertising ID from Google Play Services
        val result = withIoContext {
            try {
                val adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context)
                // If no info is returned, limit ad tracking is treated as enabled.
                val isLimitAdTrackingEnabled = adInfo?.isLimitAdTrackingEnabled ?: true
                // The real id is used only when limit ad tracking is off. Otherwise the fixed
                // fallback id is used.
                val advertisingId = adInfo?.id?.takeIf { !adInfo.isLimitAdTrackingEnabled }
                    ?: "00000000-0000-0000-0000-000000000000"

                AdvertisingIdData(
                    advertisingId = advertisingId,
                    isLimitAdTrackingEnabled = isLimitAdTrackingEnabled
                )
            } catch (e: Exception) {
                // java.util.concurrent.CancellationException is the JVM type behind coroutine
                // cancellation, so it is rethrown and not turned into fallback data.
                if (e is CancellationException) throw e // Properly propagate cancellation
                // Log the error
                logger.error("Failed to get advertising ID", e)
                // Fallback values when advertising ID is not available
                AdvertisingIdData(
                    advertisingId = "00000000-0000-0000-0000-000000000000",
                    isLimitAdTrackingEnabled = true
                )
            }
        }

        // Cache the result
        cachedAdvertisingId = result

        // Log the IFA for test whitelisting
        logger.debug("Device IFA for test whitelisting: ${result.advertisingId} (LAT: ${result.isLimitAdTrackingEnabled})")

        // Fallback results are cached too, so after a failure later calls return the fallback
        // without retrying. Concurrent first calls may each fetch before the cache is set.
        return result
    }

    companion object {
        private val factory = SingletonProvider { AdvertisingIdProvider(it) }
        fun getInstance(context: Context) = factory[context]
    }
}
