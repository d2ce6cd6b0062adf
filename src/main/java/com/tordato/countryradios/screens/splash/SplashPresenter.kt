package com.tordato.countryradios.screens.splash

import com.garlano.coreprovider.consent.awaitInitialization
import com.garlano.ituner.AppServices
import com.garlano.ituner.managers.analytics.events.AnalyticsEvent
import com.google.android.gms.tasks.Tasks
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.tordato.countryradios.remoteconfig.RemoteConfigManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Pre-loads what the first screens read while the splash shows: it fetches and activates Remote
 * Config, refreshes the cached values of [RemoteConfigManager], and waits for the consent manager.
 * Then it tells the listener, on the main thread. stop() abandons the work; the next start()
 * begins again.
 */
class SplashPresenter(
    private val listener: SplashListener,
    private val services: AppServices,
    private val remoteConfig: RemoteConfigManager
) {
    interface SplashListener {
        fun onSplashFinished()
    }

    private var job: Job? = null

    fun start() {
        if (job?.isActive == true) return
        job = CoroutineScope(Dispatchers.Main.immediate).launch {
            val fetched = withContext(Dispatchers.IO) {
                // A completed fetch counts, whether or not it changed the activated values.
                runCatching { Tasks.await(FirebaseRemoteConfig.getInstance().fetchAndActivate()) }.isSuccess
            }
            remoteConfig.refresh()
            if (fetched) services.analyticsTracker.logEvent(AnalyticsEvent.FetchedRemoteConfig)
            services.consentManager.awaitInitialization()
            listener.onSplashFinished()
        }
    }

    fun stop() {
        job?.cancel()
        job = null
    }
}
