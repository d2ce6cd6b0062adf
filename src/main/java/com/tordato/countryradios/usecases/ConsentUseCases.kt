/*
 * Works out whether the user has accepted data sharing and reports that result to analytics and to
 * InfaticaManager, both when a screen starts and whenever the consent manager later signals a
 * change. The launch functions run coroutines on the activity's lifecycleScope, read the consent
 * manager and pass the outcome to updateAnalyticsConsent. The update path also registers a
 * listener for consent changes and removes it when the activity is destroyed. A process-wide flag
 * lets only the first report set the monthly usage flag. The lower functions map the manager's
 * consent flag onto a GDPR value on the analytics tracker.
 */
package com.tordato.countryradios.usecases

import android.app.Activity
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.garlano.coreprovider.consent.ConsentLoader
import com.garlano.coreprovider.consent.ConsentManager
import com.garlano.coreprovider.consent.listeners.ConsentListener
import com.garlano.coreprovider.consent.model.ConsentModel
import com.garlano.ituner.AppServices
import com.garlano.ituner.BlockRunner
import com.garlano.ituner.managers.analytics.AnalyticsTracker
import com.garlano.ituner.usagetracker.UsageTracker
import com.tordato.countryradios.screens.datacollection.TopsMenuDialogHelper
import com.tordato.infatica.InfaticaManager
import com.tordato.infatica.NetworkType
import com.tordato.speedchecker.wrapper.SpeedcheckerWrapper
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object ConsentUseCases {

    // Ensures the data sharing status is reported only once per process
    private val isRefreshing = AtomicBoolean(false)

    fun launchConsentCheck(
        activity: AppCompatActivity,
        consentManager: ConsentManager
    ): Job = activity.lifecycleScope.launch {
        // resolveConsent falls back to false when the manager is not initialized, and the result
        // is always reported, even when no consent decision exists.
        val isConsentAccepted = resolveConsent(activity, consentManager)
        updateAnalyticsConsent(activity, isConsentAccepted)
    }

    /**
     * A session's start on the main screen: the consent check, then the Speedchecker gate, which
     * only runs once consent is given.
     */
    fun onMainScreenSession(activity: AppCompatActivity) {
        val app = AppServices.instance
        launchConsentCheck(activity, app.consentManager)
        // The returned Job is not joined, so hasFullConsent reads the manager's current state and
        // does not wait for the check launched just above.
        if (app.consentManager.hasFullConsent()) activity.lifecycleScope.launch {
            SpeedcheckerWrapper.onSessionRequest(activity, app.usageStore.getSessionCount(), app.usageStore.getTodayTotal())
        }
    }

    fun launchConsentUpdate(
        activity: AppCompatActivity,
        consentManager: ConsentManager
    ): Job = activity.lifecycleScope.launch {
        sendNetworkType(activity)
        // The load runs before the isInitialized test below, so that test sees the manager after
        // loading.
        ConsentLoader.load(consentManager)

        var shouldUpdate = false
        var isConsentAccepted = false
        // With no decision yet, this path reports only when the menu was displayed, and it uses
        // isDataCollectionAllowed on its own. resolveConsent combines the two with AND and always
        // reports. For example, with the menu not displayed and collection allowed, this path
        // reports nothing, while the check path reports false.
        if (consentManager.isInitialized()) {
            if (consentManager.hasConsentDecision()) {
                shouldUpdate = true
                isConsentAccepted = InfaticaManager.loadStatus(activity)
            } else {
                // Both flags are written on the IO thread and read only after withContext returns.
                withContext(Dispatchers.IO) {
                    shouldUpdate = TopsMenuDialogHelper.instance.isTopsMenuDisplayed(activity.application)
                    isConsentAccepted = consentManager.isDataCollectionAllowed()
                }
            }
        }

        if (shouldUpdate) {
            updateAnalyticsConsent(activity, isConsentAccepted)
        }

        // Each call adds a new listener, so two calls for one activity produce two reports per
        // change until that activity is destroyed.
        observeConsentChanges(activity, consentManager)
    }

    private suspend fun resolveConsent(
        activity: Activity,
        consentManager: ConsentManager
    ): Boolean = if (consentManager.isInitialized()) {
        if (consentManager.hasConsentDecision()) {
            InfaticaManager.loadStatus(activity)
        } else {
            withContext(Dispatchers.IO) {
                TopsMenuDialogHelper.instance.isTopsMenuDisplayed(activity.application)
                        && consentManager.isDataCollectionAllowed()
            }
        }
    } else {
        false
    }

    private fun observeConsentChanges(
        activity: AppCompatActivity,
        consentManager: ConsentManager
    ) {
        val listener = object : ConsentListener {
            // The isAccepted argument is ignored here; the status is re-read from InfaticaManager
            // instead.
            override fun onConsentGranted(isAccepted: Boolean, model: ConsentModel) {
                activity.lifecycleScope.launch {
                    val isConsentAccepted = InfaticaManager.loadStatus(activity)
                    BlockRunner.runBlock {
                        updateAnalyticsConsent(activity, isConsentAccepted)
                    }
                }
            }

            override fun onConsentRevoked(isAccepted: Boolean) {
                activity.lifecycleScope.launch {
                    // The revoke path ignores its argument too and asks the manager again, off the
                    // main thread.
                    val isConsentAccepted = withContext(Dispatchers.IO) {
                        consentManager.isDataCollectionAllowed()
                    }
                    BlockRunner.runBlock {
                        updateAnalyticsConsent(activity, isConsentAccepted)
                    }
                }
            }
        }

        consentManager.addListener(listener)
        // Removing the listener in onDestroy keeps the manager from calling back into a destroyed
        // activity, whose lifecycleScope has already been cancelled.
        activity.lifecycle.addObserver(object : DefaultLifecycleObserver {
            override fun onDestroy(owner: LifecycleOwner) {
                consentManager.removeListener(listener)
            }
        })
    }

    private fun sendNetworkType(activity: Activity) {
        val networkType = InfaticaManager.getStatus(activity.applicationContext)
        val networkTypeStr = when (networkType) {
            NetworkType.WIFI -> "WIFI"
            NetworkType.MOBILE_DATA -> "MOBILE_DATA"
            // UNKNOWN becomes null, and the elvis return then skips the tracker call, leaving the
            // previous connection type in place.
            NetworkType.UNKNOWN -> null
        } ?: return

        getAnalyticsTracker().setInternetConnectionType(networkTypeStr)
    }

    private suspend fun updateAnalyticsConsent(activity: AppCompatActivity, isAccepted: Boolean) {
        val timestamp = getUsageTracker().getSessionStart()
        // The event is sent on every call with the current session count and session start, before
        // the once-only gate below.
        InfaticaManager.trackEvent(activity, isAccepted, getUsageTracker().getSessionCount(), timestamp)

        // The flag is never reset, so only the first caller in the process gets past this point.
        if (!isRefreshing.compareAndSet(false, true)) {
            return
        }

        getAnalyticsTracker().setInfaticaUsedThisMonth(
            InfaticaManager.fetchSnapshot(activity.applicationContext) != null
        )
    }

    // ——————————————————————————————————————————————
    // Consent state → analytics, from the application's consent listeners
    // ——————————————————————————————————————————————

    fun initialize(app: AppServices) = applyConsent(app, app.consentManager)

    /** No decision yet reports UNKNOWN. */
    fun applyConsent(app: AppServices, consentManager: ConsentManager) {
        getAnalyticsTracker().setGdprAllowPersonalizedAds(
            when (consentManager.consentFlag()) {
                true -> AnalyticsTracker.GdprConsent.CONSENTED
                false -> AnalyticsTracker.GdprConsent.REJECTED
                null -> AnalyticsTracker.GdprConsent.UNKNOWN
            }
        )
    }

    fun onConsentChanged(app: AppServices, hasGivenAnyConsent: Boolean) {
        // This path has no UNKNOWN case; any false value reports REJECTED.
        getAnalyticsTracker().setGdprAllowPersonalizedAds(
            if (hasGivenAnyConsent) AnalyticsTracker.GdprConsent.CONSENTED else AnalyticsTracker.GdprConsent.REJECTED
        )
        // Speedchecker only runs with consent, so withdrawing it stops the SDK.
        if (!hasGivenAnyConsent) SpeedcheckerWrapper.stop(app)
    }

    fun onConsentReady(app: AppServices) = applyConsent(app, app.consentManager)

    // ——————————————————————————————————————————————
    // Analytics Tracker & UsageTracker
    // ——————————————————————————————————————————————

    private fun getAnalyticsTracker(): AnalyticsTracker {
        // The tracker is looked up on the singleton at each call rather than being kept in this
        // object.
        return AppServices.instance.analyticsTracker
    }

    private fun getUsageTracker(): UsageTracker {
        return AppServices.instance.usageStore
    }
}
