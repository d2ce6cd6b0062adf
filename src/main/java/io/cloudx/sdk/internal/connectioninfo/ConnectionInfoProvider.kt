package io.cloudx.sdk.internal.connectioninfo

import android.content.Context
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.telephony.TelephonyManager
import io.cloudx.sdk.internal.Logger
import io.cloudx.sdk.internal.buildinfo.BuildInfo
import io.cloudx.sdk.internal.buildinfo.BuildInfoFactory
import io.cloudx.sdk.internal.util.SingletonProvider

/**
 * Provides information about the current network connection.
 *
 * This Provider centralizes all telephony dependencies and logic, providing
 * a clean interface for getting connection info without the caller needing
 * to worry about telephony availability, permissions, or API differences.
 *
 * Handles:
 * - Telephony feature detection
 * - Null TelephonyManager safety
 * - Security exceptions from missing permissions
 * - API-level specific telephony methods (getDataNetworkType vs getNetworkType)
 */
internal class ConnectionInfoProvider(
    private val connectivityManager: ConnectivityManager,
    private val telephonyManager: TelephonyManager?,
    private val hasTelephony: Boolean,
    private val buildInfo: BuildInfo
) {

    /**
     * Fetches current connection information.
     *
     * Returns:
     * - ConnectionInfo when an active network with internet capability is found
     * - null when no active network connection found (this is normal, not error)
     * - null when the network lacks capabilities or internet capability
     * - null on security exceptions (missing permissions)
     * - null on unexpected exceptions (e.g., vendor-specific quirks)
     *
     * Permissions required:
     * - ACCESS_NETWORK_STATE (get connection type)
     * - READ_PHONE_STATE (get mobile network type, optional)
     */
    fun fetchConnectionInfo(): ConnectionInfo? {
        return try {
            resolveConnectionInfo()
        } catch (e: SecurityException) {
            // SecurityException must be caught before Exception, or this branch would never run.
            logger.error("Missing permission to access network state", e)
            null
        } catch (e: Exception) {
            logger.error("Error getting connection info: ${e.javaClass.simpleName}", e)
            null
        }
    }

    /**
     * Detects mobile network type in a consistent, safe way.
     */
    private fun getMobileNetworkType(): NetworkType2 {
        // Both checks are needed: hasTelephony can be true while telephonyManager is null if the
        // service lookup failed in createProvider.
        if (!hasTelephony || telephonyManager == null) {
            return NetworkType2.MobileUnknown
        }

        return try {
            // dataNetworkType exists only from API 24. Older levels use the deprecated
            // networkType.
            val networkType = if (buildInfo.isAndroid7OrAbove()) {
                // API 24+ : use data network type
                telephonyManager.dataNetworkType
            } else {
                // API < 24 : fall back to network type
                @Suppress("DEPRECATION")
                telephonyManager.networkType
            }
            NetworkType2.fromMobileNetworkType(networkType)
        } catch (se: SecurityException) {
            logger.error("Missing permission for telephony data", se)
            NetworkType2.MobileUnknown
        } catch (e: Exception) {
            logger.error("Error getting mobile network type", e)
            NetworkType2.MobileUnknown
        }
    }

    /**
     * Resolves the connection info from system services.
     * Returns null when there is no active network, no capabilities, or no internet capability.
     */
    private fun resolveConnectionInfo(): ConnectionInfo? {
        val activeNetwork = connectivityManager.activeNetwork
        if (activeNetwork == null) {
            logger.warn("No active network")
            return null
        }

        val capabilities = connectivityManager.getNetworkCapabilities(activeNetwork)
        if (capabilities == null) {
            logger.warn("No network capabilities for active network")
            return null
        }

        // Require internet capability
        if (!capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)) {
            logger.warn("Network lacks internet capability")
            return null
        }

        // Missing validation is only logged (captive portals, initial connections not ready yet)
        if (!capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)) {
            // An unvalidated network still yields ConnectionInfo. This branch only logs.
            logger.warn("Network not yet validated (may be captive portal or initial connection)")
            // Still return info, but caller can decide if they want to proceed
        }

        // Wi-Fi is checked before cellular, so a network that reports both transports counts as
        // WIFI. The telephony lookup runs only for cellular networks that are neither Wi-Fi nor
        // Ethernet.
        val networkType = when {
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> NetworkType2.WIFI
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> NetworkType2.Ethernet
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> getMobileNetworkType()
            else -> NetworkType2.Unknown
        }

        return ConnectionInfo(networkType = networkType)
    }

    /**
     * Singleton factory for creating or retrieving ConnectionInfoProvider instances.
     * Uses SingletonProvider to hold the created instance.
     */
    companion object Factory {

        /**
         * The logger lives in the companion so instance methods and the factory share one tag.
         */
        private val logger = Logger.buildTagOnly("ConnectionInfoProvider")

        /**
         * The holder always builds with BuildInfoFactory.create(). Call createProvider directly to
         * pass a different BuildInfo.
         */
        private val holder = SingletonProvider { context ->
            createProvider(context, BuildInfoFactory.create())
        }

        /**
         * Creates a ConnectionInfoProvider with its dependencies resolved from the given context.
         * Used by the singleton holder to initialize the provider.
         */
        internal fun createProvider(
            context: Context,
            buildInfo: BuildInfo
        ): ConnectionInfoProvider {
            val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val hasTelephony = context.packageManager.hasSystemFeature(PackageManager.FEATURE_TELEPHONY)
            val telephonyManager =
                if (hasTelephony) {
                    // If the service lookup fails here, hasTelephony stays true and
                    // telephonyManager becomes null. Mobile type then resolves to MobileUnknown.
                    try {
                        context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
                    } catch (e: Exception) {
                        logger.warn("Telephony feature present but service unavailable", e)
                        null
                    }
                } else {
                    null
                }

            return ConnectionInfoProvider(
                connectivityManager = connectivityManager,
                telephonyManager = telephonyManager,
                hasTelephony = hasTelephony,
                buildInfo = buildInfo
            )
        }

        /**
         * Gets or creates a singleton ConnectionInfoProvider with all dependencies.
         *
         * This is the recommended way to get a ConnectionInfoProvider.
         *
         * @param context Application or Activity context
         * @return Singleton ConnectionInfoProvider instance
         */
        fun getProvider(context: Context): ConnectionInfoProvider {
            return holder.get(context)
        }

    }
}
