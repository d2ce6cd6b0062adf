/*
 * Decides, once per session request, whether the Speedchecker SDK may run, then turns its manifest
 * components on or off to match. onSessionRequest reads Firebase Remote Config and a monthly start
 * counter kept in shared preferences on the IO dispatcher, then applies the outcome on the
 * caller's dispatcher. A start enables the components, initialises the SDK, counts the start and
 * arms a timer that later disables everything again. The private state var holds the running flag
 * and that timer job, and stop, cancelTimeout and the timer all rewrite it.
 */
package com.tordato.speedchecker.wrapper

import android.content.ComponentName
import android.content.Context
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import androidx.appcompat.app.AppCompatActivity
import androidx.work.WorkManager
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.speedchecker.android.sdk.SpeedcheckerSDK
import java.util.Calendar
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject
import timber.log.Timber

object SpeedcheckerWrapper {
    private var state = WrapperState(
        isSdkRunning = false,
        stopSessionJob = null
    )

    /**
     * Only ever disables and never enables; enabling happens only through onSessionRequest. A
     * blocked manufacturer returns before any config read.
     */
    suspend fun syncComponents(context: Context) {
        if (isBlockedManufacturer()) {
            disableComponents(context)
            return
        }
        val cfg2 =
            withContext(Dispatchers.IO) { fetchRemoteConfig() }
        if (!cfg2.sdkEnabled) {
            disableComponents(context)
        }
    }

    /**
     * The decision is computed on the IO dispatcher because it reads remote config and shared
     * preferences, while the resulting state changes and component toggles run on the caller's
     * dispatcher.
     */
    suspend fun onSessionRequest(activity: AppCompatActivity, sessionCount: Int, currentZappingsPerMonth: Long) {
        val result = withContext(Dispatchers.IO) {
            decideStart(
                context = activity.applicationContext,
                sessionCount = sessionCount,
                currentZappingsPerMonth = currentZappingsPerMonth
            )
        }

        when (val decision = result.decision) {
            is StartDecision.Stop -> {
                Timber.d("Speedchecker stop: reason=${decision.reason}")
                state = state.copy(isSdkRunning = false)
                // Cancels any pending timeout first, so an earlier session's timer cannot fire
                // later against this stopped state.
                cancelTimeout()
                disableComponents(activity)
            }

            is StartDecision.Start -> {
                Timber.d("Speedchecker start")
                state = state.copy(isSdkRunning = true)
                enableComponents(activity)
                // The counter rises once per granted start, not per session request, so only
                // starts count against maxStartsPerMonth.
                recordStart(activity.applicationContext)
                // scheduleTimeout cancels any earlier timer itself, so repeated starts keep at
                // most one pending stop.
                scheduleTimeout(activity, decision.timeoutMinutes)
            }
        }
    }

    private fun decideStart(
        context: Context,
        sessionCount: Int,
        currentZappingsPerMonth: Long
    ): DecisionResult {
        val cfg2 = fetchRemoteConfig()
        val counters = loadCounters(context)
        Timber.d(
            "Speedchecker config assigned: " +
                "sdkEnabled=${cfg2.sdkEnabled}, " +
                "startWifiOnly=${cfg2.startWifiOnly}, " +
                "minSessionCountToStart=${cfg2.minSessionCountToStart}, " +
                "maxStartsPerMonth=${cfg2.maxStartsPerMonth}, " +
                "maxMinutesPerSession=${cfg2.maxMinutesPerSession}, " +
                "maxZappingsPerMonth=${cfg2.maxZappingsPerMonth}"
        )
        Timber.d(
            "Speedchecker current state: " +
                "startsThisMonth=${counters.startsThisMonth}, " +
                "currentZappingsPerMonth=$currentZappingsPerMonth, " +
                "currentSessionCount=$sessionCount"
        )

        val isWifi = hasWifiConnection(context)
        val startsOk = startsAllowed(counters, cfg2)
        val zappingsOk = zappingsAllowed(currentZappingsPerMonth, cfg2)

        // The first matching branch wins, so stop reasons are checked in this priority order. For
        // example, with the default minSessionCountToStart of 2, a first session on Wi-Fi with the
        // SDK enabled stops with WAITING_SECOND_SESSION before any monthly limit is checked.
        val decision = when {
            isBlockedManufacturer() -> StartDecision.Stop(StopReason.BLOCKED_MANUFACTURER)

            !cfg2.sdkEnabled -> StartDecision.Stop(StopReason.REMOTE_CONFIG_DISABLED)

            cfg2.startWifiOnly && !isWifi -> {
                StartDecision.Stop(StopReason.NOT_WIFI_CONNECTION)
            }

            sessionCount < cfg2.minSessionCountToStart -> StartDecision.Stop(StopReason.WAITING_SECOND_SESSION)

            !startsOk -> {
                StartDecision.Stop(StopReason.MONTHLY_START_LIMIT_REACHED)
            }

            !zappingsOk -> {
                StartDecision.Stop(StopReason.MONTHLY_ZAPPINGS_LIMIT_REACHED)
            }

            else -> StartDecision.Start(timeoutMinutes = cfg2.maxMinutesPerSession)
        }

        return DecisionResult(decision)
    }

    /**
     * A limit of zero or less means unlimited, which is also what the fallback configs produce.
     */
    private fun zappingsAllowed(currentZappingsPerMonth: Long, cfg2: RemoteConfig2): Boolean {
        val maxZappings = cfg2.maxZappingsPerMonth
        return maxZappings <= 0 || currentZappingsPerMonth <= maxZappings
    }

    private fun startsAllowed(counters: MonthlyCounters, cfg2: RemoteConfig2): Boolean {
        val maxStarts = cfg2.maxStartsPerMonth
        // The count is taken before recordStart adds this start, so with maxStarts 3 the starts
        // made at counts 0, 1 and 2 are allowed and a fourth in the same month is refused.
        return maxStarts <= 0 || counters.startsThisMonth < maxStarts
    }

    private fun fetchRemoteConfig(): RemoteConfig2 {
        val remoteConfig = FirebaseRemoteConfig.getInstance()
        val allConfigs = remoteConfig.all
        val keyValue = remoteConfig.getValue("INIT_SPEEDCHECKER_SDK_2")

        // A missing key or a value that did not come from the fetched remote source, such as a
        // default or static value, yields a fully disabled config.
        if (!allConfigs.containsKey("INIT_SPEEDCHECKER_SDK_2") ||
            keyValue.source != FirebaseRemoteConfig.VALUE_SOURCE_REMOTE
        ) {
            return RemoteConfig2(
                sdkEnabled = false,
                startWifiOnly = false,
                minSessionCountToStart = 2,
                maxStartsPerMonth = 0,
                maxMinutesPerSession = 0,
                maxZappingsPerMonth = 0
            )
        }

        val raw = keyValue.asString()
        // A value that is not a JSON object is read as a plain boolean flag, with every other
        // setting left at its fallback.
        val json = raw.runCatching { JSONObject(raw) }.getOrNull()
        if (json == null) {
            return RemoteConfig2(
                sdkEnabled = keyValue.asBoolean(),
                startWifiOnly = false,
                minSessionCountToStart = 2,
                maxStartsPerMonth = 0,
                maxMinutesPerSession = 0,
                maxZappingsPerMonth = 0
            )
        }

        // Each JSON field missing from the object takes the same fallback as the non-remote case,
        // so an empty object leaves the SDK disabled.
        return RemoteConfig2(
            sdkEnabled = json.optBoolean("sdkEnabled", false),
            startWifiOnly = json.optBoolean("startWifiOnly", false),
            minSessionCountToStart = json.optInt("minSessionCountToStart", 2),
            maxStartsPerMonth = json.optInt("maxStartsPerMonth", 0),
            maxMinutesPerSession = json.optInt("maxMinutesPerSession", 0),
            maxZappingsPerMonth = json.optInt("maxZappingsPerMonth", 0)
        )
    }

    private fun scheduleTimeout(activity: AppCompatActivity, timeoutMinutes: Int) {
        cancelTimeout()
        // A timeout of zero or less arms no timer, so the session runs until another request or
        // stop disables it.
        if (timeoutMinutes <= 0) return

        // The job runs in its own new scope, not one tied to the activity, so the timer outlives
        // an activity being finished. For example, 15 minutes becomes a delay of 900000 ms.
        val job = CoroutineScope(Dispatchers.Main.immediate).launch {
            delay(timeoutMinutes.toLong() * 60_000L)
            Timber.d("Speedchecker stop: reason=${StopReason.SESSION_TIMEOUT_REACHED}")
            // Clears its own job reference so a later cancelTimeout does not cancel a job that has
            // already finished.
            state = state.copy(
                isSdkRunning = false,
                stopSessionJob = null
            )
            disableComponents(activity)
        }

        state = state.copy(stopSessionJob = job)
    }

    /** Stops a running session, as when consent is withdrawn. */
    fun stop(context: Context) {
        Timber.d("Speedchecker stop: consent withdrawn")
        state = state.copy(isSdkRunning = false)
        cancelTimeout()
        disableComponents(context)
    }

    private fun cancelTimeout() {
        // With no pending job this only writes null again.
        state.stopSessionJob?.cancel()
        state = state.copy(stopSessionJob = null)
    }

    private fun getComponentClassNames(): List<String> {
        return listOf(
            "com.speedchecker.android.sdk.Services.PassiveMeasurementsService",
            "com.speedchecker.android.sdk.BroadcastReceivers.GeofenceBroadcastReceiver",
            "com.speedchecker.android.sdk.Workers.AlarmReceiver",
            "com.speedchecker.android.sdk.BroadcastReceivers.BootReceiver",
            "com.speedchecker.android.sdk.BroadcastReceivers.UpdateReceiver"
        )
    }

    private fun disableComponents(context: Context) {
        getComponentClassNames().forEach { className ->
            runCatching {
                val componentName = ComponentName(context, className)
                context.packageManager.setComponentEnabledSetting(
                    componentName,
                    PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                    PackageManager.DONT_KILL_APP
                )
            }
        }

        // Workers are cancelled after the components, so scheduled work does not outlive the
        // disabled components.
        cancelWorkers(context)
    }

    private fun enableComponents(context: Context) {
        getComponentClassNames().forEach { className ->
            runCatching {
                val componentName = ComponentName(context, className)
                val currentState = context.packageManager.getComponentEnabledSetting(componentName)
                // Only components explicitly disabled are reset, and they go back to DEFAULT,
                // their manifest state, rather than being forced on.
                if (currentState == PackageManager.COMPONENT_ENABLED_STATE_DISABLED) {
                    context.packageManager.setComponentEnabledSetting(
                        componentName,
                        PackageManager.COMPONENT_ENABLED_STATE_DEFAULT,
                        PackageManager.DONT_KILL_APP
                    )
                }
            }
        }

        // Init runs after the components are re-enabled, so the SDK starts with its services and
        // receivers available.
        SpeedcheckerSDK.init(context)
    }

    private fun cancelWorkers(context: Context) {
        runCatching {
            val wm = WorkManager.getInstance(context)
            speedcheckerWorkerTags.forEach { tagOrName ->
                wm.cancelAllWorkByTag(tagOrName)
            }
        }
    }

    private const val PREFS_NAME = "speedchecker_wrapper_prefs"
    private const val KEY_MONTH_ID = "month_id"
    private const val KEY_MONTHLY_STARTS = "monthly_starts_count"

    private fun loadCounters(context: Context): MonthlyCounters {
        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        val currentMonthId = currentMonthId()
        // A stored id of 0 never equals a real month id, so the first call always writes fresh
        // counters.
        val savedMonthId = prefs.getInt(KEY_MONTH_ID, 0)
        val savedStartsCount = prefs.getInt(KEY_MONTHLY_STARTS, 0)

        // On a new month the starts counter is reset and written before returning, so monthly
        // limits roll over at the first read in that month.
        if (savedMonthId != currentMonthId) {
            prefs.edit()
                .putInt(KEY_MONTH_ID, currentMonthId)
                .putInt(KEY_MONTHLY_STARTS, 0)
                .apply()
            return MonthlyCounters(monthId = currentMonthId, startsThisMonth = 0)
        }

        return MonthlyCounters(monthId = currentMonthId, startsThisMonth = savedStartsCount)
    }

    private fun recordStart(context: Context) {
        // Reloads the counters so a month change since decideStart restarts at 1 rather than
        // adding to last month's count. apply writes asynchronously.
        val counters = loadCounters(context)
        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

        prefs.edit()
            .putInt(KEY_MONTH_ID, counters.monthId)
            .putInt(KEY_MONTHLY_STARTS, counters.startsThisMonth + 1)
            .apply()
    }

    private fun hasWifiConnection(context: Context): Boolean {
        // Every missing piece (service, active network, capabilities) counts as not Wi-Fi, so
        // startWifiOnly stops the SDK when connectivity cannot be determined.
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
            ?: return false
        val network = cm.activeNetwork ?: return false
        val caps = cm.getNetworkCapabilities(network) ?: return false
        return caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
    }

    private fun currentMonthId(): Int {
        val cal = Calendar.getInstance()
        val year = cal.get(Calendar.YEAR)
        val month = cal.get(Calendar.MONTH) + 1 // Calendar.MONTH is zero-based
        // Month numbers 1 to 12 fit in the last two digits, so month 12 of year N gives N*100+12
        // and ids differ across every month and year.
        return year * 100 + month
    }

    private fun isBlockedManufacturer(): Boolean {
        val list = blockedManufacturers
        if (list.isEmpty()) return false
        val manufacturer = android.os.Build.MANUFACTURER
        // The manufacturer string is compared case-insensitively against each entry.
        return list.any { it.equals(manufacturer, ignoreCase = true) }
    }
}
