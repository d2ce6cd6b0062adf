package com.wavebrook

import android.app.Application
import android.content.Context
import com.wavebrook.consent.ConsentManager

/** The Wavebrook (Monedata) SDK entry points that MonedataManager drives: its run state and adapters. */
object Wavebrook {
    private var initialized = false
    private var started = false
    private var backgroundLocation = false
    private val disabledAdapters = mutableSetOf<String>()

    @JvmField
    val Consent = ConsentManager()

    fun initialize(app: Application, apiKey: String, debug: Boolean) {
        initialized = apiKey.isNotBlank()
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
    }

    fun stop(context: Context) {
        started = false
    }

    fun enableBackgroundLocation(context: Context, enabled: Boolean) {
        backgroundLocation = enabled
    }

    fun disableAdapter(context: Context, adapter: String, disabled: Boolean) {
        if (disabled) disabledAdapters += adapter else disabledAdapters -= adapter
    }
}
