package com.wavebrook

import android.app.Application
import android.content.Context
import com.wavebrook.consent.ConsentManager
import sdk.network.data.jobScheduler.implementation.WorkerService

/**
 * The Wavebrook (Monedata) SDK entry points that MonedataManager drives: its run state and adapters.
 * The SDK itself is the tree's sdk.network, started and stopped through its WorkerService.
 */
object Wavebrook {
    private var initialized = false
    private var started = false
    private var backgroundLocation = false
    private val disabledAdapters = mutableSetOf<String>()

    @JvmField
    val Consent = ConsentManager()

    fun initialize(app: Application, apiKey: String, debug: Boolean) {
        initialized = apiKey.isNotBlank()
        if (initialized) WorkerService.initialize(app, apiKey)
    }

    /** Calls back with whether initialization succeeded. */
    fun waitForInitialization(callback: (Boolean) -> Unit) = callback(initialized)

    fun isInitialized(): Boolean = initialized
    fun isReady(): Boolean = initialized
    fun isStarted(): Boolean = started

    /** No data adapters are bundled with this build. */
    fun getFoundAdapters(): List<String> = emptyList()

    fun start(context: Context) {
        started = initialized
        if (started) WorkerService.schedule(context)
    }

    fun stop(context: Context) {
        started = false
        WorkerService.stop(context)
    }

    fun enableBackgroundLocation(context: Context, enabled: Boolean) {
        backgroundLocation = enabled
    }

    fun disableAdapter(context: Context, adapter: String, disabled: Boolean) {
        if (disabled) disabledAdapters += adapter else disabledAdapters -= adapter
    }
}
