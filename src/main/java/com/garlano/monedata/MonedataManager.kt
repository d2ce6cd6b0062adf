/*
 * Decides whether the Wavebrook SDK may start, using usage counts from the caller, a Firebase
 * Remote Config entry, the Wi-Fi state and a per-month start counter kept in SharedPreferences.
 * initialize stores the context, key and counts, and must run first because the other methods read
 * the lateinit appContext and apiKey. If the user is not opted out and the device has telephony,
 * it initializes the SDK and runs applyStartDecision from the initialization callback. That method
 * evaluates the decision, sets each adapter's disable flag, bumps the monthly counter and starts
 * the SDK. The consent methods stop the SDK on opt-out, or pass consent through and, for an
 * acceptance while the SDK is not started, rerun initialize with the stored counts.
 */
package com.garlano.monedata

import android.app.Application
import android.content.Context
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import com.tordato.utils.tracking.TrackingConsent
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.wavebrook.Wavebrook
import com.wavebrook.consent.ConsentManager
import org.json.JSONArray
import org.json.JSONObject
import timber.log.Timber
import java.util.Calendar

object MonedataManager {

    /**
     * Reading this, or apiKey, before initialize has assigned it throws
     * UninitializedPropertyAccessException.
     */
    lateinit var appContext: Application

    /**
     * A blank key makes initialize and every consent method return without touching the SDK.
     */
    lateinit var apiKey: String

    // The usage counts of the last initialize, for the start decision that consent given later runs.
    private var sessionCount = 0
    private var zappingsPerMonth = 0L

    /**
     * The limit is inclusive: with a maximum of 1000, a count of 1000 passes and 1001 fails. A
     * maximum of zero or below turns the check off.
     */
    fun isZappingsUnderLimit(zappingCount: Long, config: MonedataConfig): Boolean {
        // If a rule is not configured treat it as satisfied.
        if (config.maxZappingsPerMonth <= 0) return true
        return zappingCount <= config.maxZappingsPerMonth.toLong()
    }

    /**
     * This check is strict because it runs before the start is counted. With a maximum of 3, a
     * stored count of 2 passes and becomes 3 after incrementStartCount, so the next evaluation
     * stops.
     */
    fun isStartsUnderLimit(state: MonthlyState, config: MonedataConfig): Boolean {
        // If a rule is not configured treat it as satisfied.
        if (config.maxStartsPerMonth <= 0) return true
        return state.startsCount < config.maxStartsPerMonth
    }

    /**
     * Calendar.MONTH is zero-based, so March (index 2) contributes 3, giving year * 100 + 3. The
     * default time zone decides when the month rolls over.
     */
    fun getCurrentMonthId(): Int {
        val cal = Calendar.getInstance()
        return cal.get(Calendar.YEAR) * 100 + (cal.get(Calendar.MONTH) + 1)
    }

    /**
     * Disables each listed component by class name and keeps the app process alive. Any failure,
     * such as a class not present in the app, is swallowed, so one failure never blocks the
     * others.
     */
    fun disableBackgroundServices(application: Application) {
        val componentsToDisable = listOf(
            "sdk.network.data.jobScheduler.implementation.WorkerService",
            "com.flycomm.background_service_plugin.BackgroundService"
        )

        componentsToDisable.forEach { className ->
            try {
                val componentName = android.content.ComponentName(application, className)
                application.packageManager.setComponentEnabledSetting(
                    componentName,
                    android.content.pm.PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                    android.content.pm.PackageManager.DONT_KILL_APP
                )
            } catch (_: Throwable) {
            }
        }
    }

    /**
     * The checks run in a fixed order and the first failing one decides the stop reason. For
     * example, with the JSON default of 2 for minSessionCountToStart, a session count of 1 yields
     * WAITING_SECOND_SESSION even when the monthly limits are also exceeded. A missing or
     * non-remote config yields Ignore, and applyStartDecision then neither starts nor stops the
     * SDK.
     */
    fun evaluateStartDecision(
        currentSessionCount: Int,
        currentZappingsPerMonth: Long
    ): StartDecision {
        val config = loadRemoteConfig() ?: return StartDecision.Ignore.also {
            Timber.d("Monedata remote config key not found or not from remote source")
        }

        // This call may reset the stored counter to zero when the month has changed.
        val state = loadMonthlyState()

        Timber.d(
            "Monedata config: sdkEnabled=${config.sdkEnabled}, " +
                "startWifiOnly=${config.startWifiOnly}, " +
                "minSessionCountToStart=${config.minSessionCountToStart}, " +
                "maxStartsPerMonth=${config.maxStartsPerMonth}, " +
                "maxZappingsPerMonth=${config.maxZappingsPerMonth}, " +
                "disabledAdapters=${config.disabledAdapters}"
        )
        Timber.d(
            "Monedata state: startsThisMonth=${state.startsCount}, " +
                "currentZappingsPerMonth=$currentZappingsPerMonth, " +
                "currentSessionCount=$currentSessionCount"
        )

        val isWifiConnected = isWifiConnected()

        val startsUnderLimit = isStartsUnderLimit(state, config)
        val zappingsUnderLimit = isZappingsUnderLimit(currentZappingsPerMonth, config)

        if (!config.sdkEnabled) {
            return StartDecision.Stop(StopReason.REMOTE_CONFIG_DISABLED)
        }

        if (config.startWifiOnly) {
            if (!isWifiConnected) {
                return StartDecision.Stop(StopReason.NOT_WIFI_CONNECTION)
            }
        }

        if (currentSessionCount < config.minSessionCountToStart) {
            return StartDecision.Stop(StopReason.WAITING_SECOND_SESSION)
        }

        if (!startsUnderLimit) {
            return StartDecision.Stop(StopReason.MONTHLY_START_LIMIT_REACHED)
        }

        if (!zappingsUnderLimit) {
            return StartDecision.Stop(StopReason.MONTHLY_ZAPPINGS_LIMIT_REACHED)
        }

        return StartDecision.Start(config.disabledAdapters)
    }

    /**
     * On the first run the stored month defaults to 0 and so never matches, and the count is
     * reset. The reset is written asynchronously by apply, but the returned state already holds 0.
     */
    fun loadMonthlyState(): MonthlyState {
        val prefs = appContext.getSharedPreferences("monedata_wrapper_prefs", Context.MODE_PRIVATE)
        val currentMonthId: Int = getCurrentMonthId()
        val storedMonthId: Int = prefs.getInt("month_id", 0)
        val storedCount: Int = prefs.getInt("monthly_starts_count", 0)

        return if (storedMonthId == currentMonthId) {
            MonthlyState(currentMonthId, storedCount)
        } else {
            prefs.edit()
                .putInt("month_id", currentMonthId)
                .putInt("monthly_starts_count", 0)
                .apply()
            MonthlyState(currentMonthId, 0)
        }
    }

    /**
     * The counts are stored before the blank-key check so that setConsent can rerun this method
     * with the same values later.
     */
    fun initialize(
        application: Application,
        apiKey: String,
        currentSessionCount: Int,
        currentZappingsPerMonth: Long
    ) {
        appContext = application
        this.apiKey = apiKey
        sessionCount = currentSessionCount
        zappingsPerMonth = currentZappingsPerMonth
        if (apiKey.isBlank()) return

        // If tracking consent is not granted, don't initialize --> don't start the SDK
        if(!TrackingConsent.isOptedOut()) {
            // Devices without telephony never initialize the SDK and instead get the two
            // background components disabled.
            if (application.packageManager.hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) {
                Wavebrook.initialize(
                    application,
                    apiKey,
                    false
                )
                // The decision runs inside this callback, so getFoundAdapters, disableAdapter and
                // start are only called after the SDK reports its initialization result.
                Wavebrook.waitForInitialization {
                    Timber.d("Wavebrook.waitForInitialization()  result=$it  isReady=${Wavebrook.isReady()}   isStarted=${Wavebrook.isStarted()}   isInitialized=${Wavebrook.isInitialized()}\")")
                    try {
                        Timber.tag("MONEDATA_DEBUG").d("isReady=${Wavebrook.isReady()} foundAdapters=${Wavebrook.getFoundAdapters()}")
                    } catch (e: Exception) {
                        Timber.tag("MONEDATA_DEBUG").e(e, "isReady foundAdapters failed")
                    }
                    applyStartDecision(currentSessionCount, currentZappingsPerMonth)
                }
            } else disableBackgroundServices(application)
        } else Wavebrook.stop(application)
    }

    /**
     * Only the active network counts. A missing service, network or capability set reports no
     * Wi-Fi.
     */
    fun isWifiConnected(): Boolean {
        val connectivityManager = appContext.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager ?: return false
        val network = connectivityManager.activeNetwork ?: return false
        val capabilities = connectivityManager.getNetworkCapabilities(network) ?: return false
        return capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
    }

    /**
     * Background location is switched off before every decision, including Stop and Ignore.
     */
    fun applyStartDecision(
        currentSessionCount: Int,
        currentZappingsPerMonth: Long
    ) {
        Wavebrook.enableBackgroundLocation(appContext, false)

        val decision = evaluateStartDecision(currentSessionCount, currentZappingsPerMonth)

        when (decision) {
            is StartDecision.Stop -> {
                Timber.d("Monedata stop: reason=${decision.reason}")
                Wavebrook.stop(appContext)
            }
            is StartDecision.Start -> {
                Timber.d("Monedata start, disabledAdapters=${decision.disabledAdapters}")
                // If the lookup fails, an empty list lets the start continue with no adapter flags
                // changed.
                val foundAdapters = try {
                    Wavebrook.getFoundAdapters()
                } catch (e: Exception) {
                    Timber.tag("MONEDATA_DEBUG").e(e, "foundAdapters failed")
                    emptyList()
                }

                // Every found adapter receives an explicit true or false, so an adapter dropped
                // from the remote list is re-enabled. Adapters named in the config but not found
                // are left untouched.
                foundAdapters.forEach { adapter ->
                    try {
                        val shouldDisable = decision.disabledAdapters.contains(adapter)
                        Timber.tag("MONEDATA_DEBUG").d("adapter=$adapter disable=$shouldDisable")
                        Wavebrook.disableAdapter(appContext, adapter, shouldDisable)
                    } catch (e: Exception) {
                        Timber.tag("MONEDATA_DEBUG").e(e, "disableAdapter failed for $adapter")
                    }
                }

                // The counter is incremented before start is called, so it counts start attempts
                // within the month.
                incrementStartCount()
                Wavebrook.start(appContext)
            }
            StartDecision.Ignore -> Unit
        }
    }

    /**
     * Loading the state first applies the month rollover before incrementing. If the month changed
     * while 5 starts were stored, 1 is written. The write is asynchronous.
     */
    fun incrementStartCount() {
        val state = loadMonthlyState()
        appContext.getSharedPreferences("monedata_wrapper_prefs", Context.MODE_PRIVATE)
            .edit()
            .putInt("month_id", state.monthId)
            .putInt("monthly_starts_count", state.startsCount + 1)
            .apply()
    }

    @Suppress("DEPRECATION")
    fun loadRemoteConfig(): MonedataConfig? {
        val firebaseRemote = FirebaseRemoteConfig.getInstance()
        val hasConfig = firebaseRemote.all.containsKey("INIT_MONEDATA_SDK")
        val configValue = firebaseRemote.getValue("INIT_MONEDATA_SDK")

        if (!hasConfig || configValue.source != FirebaseRemoteConfig.VALUE_SOURCE_REMOTE) {
            return null
        }

        val raw = configValue.asString()
        // A value that is not a JSON object falls through to the boolean form below.
        val json = runCatching { JSONObject(raw) }.getOrNull()

        if (json != null) {
            val disabledAdaptersArray: JSONArray? = json.optJSONArray("disabledAdapters")
            val disabledAdapters = mutableListOf<String>()
            if (disabledAdaptersArray != null) {
                for (i in 0 until disabledAdaptersArray.length()) {
                    disabledAdapters.add(disabledAdaptersArray.getString(i))
                }
            }

            // Missing JSON fields default to disabled, no Wi-Fi restriction, a minimum of 2
            // sessions and no monthly limits (0).
            return MonedataConfig(
                sdkEnabled = json.optBoolean("sdkEnabled", false),
                startWifiOnly = json.optBoolean("startWifiOnly", false),
                minSessionCountToStart = json.optInt("minSessionCountToStart", 2),
                maxStartsPerMonth = json.optInt("maxStartsPerMonth", 0),
                maxZappingsPerMonth = json.optInt("maxZappingsPerMonth", 0),
                disabledAdapters = disabledAdapters
            )
        }

        // In the plain form only the enabled flag is configurable. Both limits are 0, and so
        // unchecked.
        return MonedataConfig(
            sdkEnabled = configValue.asBoolean(),
            startWifiOnly = false,
            minSessionCountToStart = 2,
            maxStartsPerMonth = 0,
            maxZappingsPerMonth = 0,
            disabledAdapters = emptyList()
        )
    }

    /**
     * Arrête immédiatement le SDK lorsque le consentement de l'utilisateur est refusé
     */
    fun stopOnTrackingOptOut(source: String) {
        // The SDK is stopped only when the user is opted out; otherwise this method does nothing.
        if (apiKey.isBlank()) return
        if (TrackingConsent.isOptedOut()) Wavebrook.stop(appContext)
    }

    /**
     * Sauvegarde le consentement à l'aide du ConsentManager, ou arrête le SDK
     * si le consentement de l'utilisateur est refusé.
     */
    fun setConsent(accepted: Boolean) {
        if (apiKey.isBlank()) return
        // An opt-out overrides the accepted value, and in that case no consent is recorded.
        if (TrackingConsent.isOptedOut()) {
            Wavebrook.stop(appContext)
            return
        }
        val consentManager: ConsentManager = Wavebrook.Consent
        consentManager.set(appContext, accepted)
        // Consent given after the start runs the start decision that the start skipped.
        if (accepted && !Wavebrook.isStarted()) initialize(appContext, apiKey, sessionCount, zappingsPerMonth)
    }

    /**
     * Passes the consent string to the SDK's ConsentManager, or stops the SDK if the user has
     * opted out.
     */
    fun setConsentString(consentString: String) {
        if (apiKey.isBlank()) return
        if (TrackingConsent.isOptedOut()) {
            Wavebrook.stop(appContext)
            return
        }
        // Unlike setConsent, passing a consent string never reruns initialize, so it does not
        // start the SDK.
        Wavebrook.Consent.setConsentString(appContext, consentString)
    }
}
