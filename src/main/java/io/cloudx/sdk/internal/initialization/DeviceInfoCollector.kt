package io.cloudx.sdk.internal.initialization

import android.content.Context
import io.cloudx.sdk.internal.advertisingid.AdvertisingIdProvider
import io.cloudx.sdk.internal.appinfo.AppInfoProvider
import io.cloudx.sdk.internal.appinfo.InstallSourceProvider
import io.cloudx.sdk.internal.appsetid.AppSetIdProvider
import io.cloudx.sdk.internal.buildinfo.EmulatorDetector
import io.cloudx.sdk.internal.deviceinfo.DeviceInfo
import io.cloudx.sdk.internal.geo.GeoInfo
import io.cloudx.sdk.internal.telemetry.TelemetrySdkContext
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope

/**
 * Handles collecting all device and app information data.
 *
 * Executes independent async operations in parallel:
 * - Advertising ID fetching
 * - App Set ID loading
 * - App metadata loading
 */
internal class DeviceInfoCollector(

    private val appInfoProvider: AppInfoProvider,
    private val deviceInfo: DeviceInfo,
    private val geoInfo: GeoInfo,
    private val appKey: String,
    private val context: Context
) {
    /**
     * Collects all device and application information.
     *
     * The advertising ID, app set ID and app metadata lookups run concurrently
     * using [kotlinx.coroutines.async].
     *
     * @return the collected device information
     */
    suspend fun collect(): TelemetrySdkContext = coroutineScope {
        // The three lookups start as children of coroutineScope. If one throws, the others are
        // cancelled and collect rethrows that error.
        val advertisingIdDeferred = async { AdvertisingIdProvider.getInstance(context).fetchAdvertisingId().advertisingId }
        val appSetIdDeferred = async { AppSetIdProvider.get(context).getAppSetId() }
        val appMetadataDeferred = async { InstallSourceProvider.get(context).getInstallerPackage() }

        // The app info lookup and the emulator check run on the calling coroutine while the async
        // lookups are in flight.
        val appInfo = appInfoProvider.resolveAppInfo()
        val advertisingId = advertisingIdDeferred.await()
        val appSetId = appSetIdDeferred.await()
        val isEmulator = EmulatorDetector.instance.isEmulator()
        val appMetadata = appMetadataDeferred.await()

        // The version string here matches the literal passed to TrackingFieldResolver and
        // ILRDTracker, so change them together.
        TelemetrySdkContext.create(
            appInfo,
            deviceInfo,
            geoInfo,
            advertisingId,
            "3.2.0",
            appKey,
            appSetId,
            isEmulator,
            appMetadata
        )
    }
}
