package com.garlano.ituner.ad

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.ViewGroup
import com.garlano.coreprovider.ads.appopen.AppOpenAd
import com.garlano.coreprovider.ads.appopen.factory.AppOpenFactory
import com.garlano.coreprovider.ads.banners.BannerController
import com.garlano.coreprovider.ads.banners.BannerRefreshConfig
import com.garlano.coreprovider.ads.domain.AdConfig
import com.garlano.coreprovider.ads.domain.AdLoadError
import com.garlano.coreprovider.ads.domain.FrequencyCap
import com.garlano.coreprovider.ads.interstitials.CapPolicy
import com.garlano.coreprovider.ads.interstitials.DefaultInterstitialConfig
import com.garlano.coreprovider.ads.interstitials.InterstitialAdapter
import com.garlano.coreprovider.ads.interstitials.InterstitialCallback
import com.garlano.coreprovider.ads.listeners.AdRevenueListener
import com.garlano.coreprovider.ads.natives.NativeAdWrapper
import com.garlano.coreprovider.ads.natives.data.NativeRequestData
import com.garlano.coreprovider.preferences.AppPreferences
import com.garlano.coreprovider.preferences.PremiumPreferences
import com.garlano.itunerlib.R
import com.garlano.ituner.AppServices
import com.garlano.ituner.ad.usecase.AdsLtvTracker
import com.garlano.ituner.ad.usecase.AdsUseCase
import com.garlano.ituner.ad.usecase.AdsUseCaseFactory
import com.garlano.ituner.ad.usecase.TroasCache
import com.google.firebase.crashlytics.FirebaseCrashlytics
import java.lang.ref.WeakReference
import timber.log.Timber

/**
 * The owner of the app's ads. It creates the ads use case through AdsUseCaseFactory, with the AdMob
 * unit ids of the manifest's meta-data as the launch bundle, starts its networks and runs each
 * format: the app-open ad of the splash, the banner of a started screen (in its adContainer), the
 * player screen's MREC, the interstitial when playback starts (within the frequency caps) and the
 * native ads of list rows.
 * Every paid event goes to the application's onAdRevenuePaid, the LTV tracker and the tROAS cache.
 * While the user's settings say ads are off, or premium is on, none of this runs.
 */
class AdManager private constructor(private val app: AppServices) {
    /** An app-open ad is preloaded from preloadAfterSessions and shown from showAfterSessions on. */
    data class AppOpenConfig(val showAfterSessions: Int, val preloadAfterSessions: Int)

    private val ltvTracker = AdsLtvTracker(app.analyticsTracker, AppPreferences(app)) {
        FirebaseCrashlytics.getInstance().recordException(it)
    }
    private val troasCache = TroasCache(app.analyticsTracker, app)
    private val revenueListener = AdRevenueListener { format, revenue ->
        app.onAdRevenuePaid(format, revenue)
        ltvTracker.trackLtv(format, revenue)
        troasCache.trackTroas(revenue)
    }

    private var useCase: AdsUseCase? = null
    private var createdActivities = 0
    private var startedActivities = 0
    private var current: WeakReference<Activity>? = null
    private var placement: String = ""
    private var banner: BannerController? = null
    private var mrec: BannerController? = null
    private var fullScreenShowing = false

    private var appOpenAd: AppOpenAd? = null
    private var appOpenLoading = false

    private val capPolicy = CapPolicy({ useCase?.bannerConfigs.orEmpty().filterIsInstance<FrequencyCap>() })
    private var interstitial: InterstitialAdapter? = null
    private var interstitialUnit = ""
    private var interstitialReady = false

    /** The use case, created and started on first use; null while no ads may show. */
    private fun useCase(): AdsUseCase? {
        if (!shouldShowAds()) return null
        useCase?.let { return it }
        return AdsUseCaseFactory.createAdUseCase(app, launchBundle(app), app.getAppId()).also {
            useCase = it
            it.loadAds()
        }
    }

    private fun onCreated(activity: Activity) {
        createdActivities++
        // Each screen re-applies the remote ad settings: app-open, caps and ad spaces, then AppHarbr.
        useCase()?.apply {
            showAds()
            applyAppHarbrConfig()
        }
    }

    private fun onStarted(activity: Activity, placement: String?) {
        startedActivities++
        current = WeakReference(activity)
        this.placement = placement.orEmpty()
        if (placement == null) return
        val container = activity.findViewById<ViewGroup>(R.id.adContainer) ?: return
        val useCase = useCase() ?: return
        banner?.detach()
        banner = BannerController(placement, useCase.bannerAdFactory, BannerRefreshConfig(BANNER_REFRESH_MILLIS),
            app.consentManager, revenueListener).also { it.attach(activity, container) }
    }

    private fun onStopped() {
        startedActivities = (startedActivities - 1).coerceAtLeast(0)
        // In the background no banner loads and no full-screen ad shows.
        if (startedActivities == 0) {
            banner?.stop()
            current = null
        }
    }

    private fun onDestroyed() {
        createdActivities = (createdActivities - 1).coerceAtLeast(0)
        if (createdActivities == 0) {
            banner?.detach()
            banner = null
            releaseInterstitial()
        }
    }

    /** The MREC of a screen (the player's), in [container], from the use case's MREC factory. */
    private fun showMrec(activity: Activity, container: ViewGroup) {
        val useCase = useCase() ?: return
        mrec?.detach()
        mrec = BannerController(MREC_PLACEMENT, useCase.mrecAdFactory, BannerRefreshConfig(BANNER_REFRESH_MILLIS),
            app.consentManager, revenueListener).also { it.attach(activity, container) }
    }

    private fun removeMrec() {
        mrec?.detach()
        mrec = null
    }

    /** Playback started: shows the interstitial that is ready, within its caps, or loads one. */
    fun prepare() {
        val activity = current?.get() ?: return
        val useCase = useCase() ?: return
        val ad = interstitial
        if (ad == null) {
            loadInterstitial(activity, useCase, 0)
            return
        }
        if (!interstitialReady || fullScreenShowing || !capPolicy.canShow(interstitialUnit)) return
        fullScreenShowing = ad.show(activity)
    }

    /** Tries the interstitial spaces in order, from [index]; the first that loads is kept. */
    private fun loadInterstitial(activity: Activity, useCase: AdsUseCase, index: Int) {
        val factory = useCase.interstitialAdFactory
        val names = factory.networks.map { it.toString() }
        val name = names.getOrNull(index) ?: return
        val config = DefaultInterstitialConfig(names, capPolicy)
        val ad = try {
            factory.createAd(name, config)
        } catch (e: IllegalArgumentException) {
            Timber.e(e, "No interstitial for $name")
            null
        } ?: return loadInterstitial(activity, useCase, index + 1)
        interstitial = ad
        interstitialReady = false
        interstitialUnit = useCase.adUnitIdOf(name)
        // The adapters call onShown once the ad has loaded, and onLoaded on its impression.
        ad.load(activity, app.consentManager.consentFlag(), object : InterstitialCallback {
            override fun onResult(error: AdLoadError, apphbrLoaded: Boolean) {
                Timber.d("Interstitial $name failed: $error")
                if (interstitial !== ad) return
                releaseInterstitial()
                current?.get()?.let { loadInterstitial(it, useCase, index + 1) }
            }

            override fun onShown() {
                if (interstitial === ad) interstitialReady = true
            }

            override fun onLoaded() {
                capPolicy.onShown(interstitialUnit)
            }

            override fun onDismiss() {
                fullScreenShowing = false
                releaseInterstitial()
                // The next one is loaded at once, so that it is ready when playback starts again.
                current?.get()?.let { loadInterstitial(it, useCase, 0) }
            }
        }, revenueListener, placement)
    }

    private fun AdsUseCase.adUnitIdOf(name: String): String =
        interstitialAdFactory.adUnits.filterIsInstance<AdConfig>()
            .firstOrNull { it.tag == name }?.adUnitId ?: name

    private fun releaseInterstitial() {
        interstitial?.destroy()
        interstitial = null
        interstitialReady = false
    }

    private fun isAppOpenEnabled(): Boolean =
        useCase()?.appOpenAdFactory?.networkNames()?.isNotEmpty() == true

    /** Loads the app-open ad: the units of the app-open factory are tried in order. */
    private fun prepareAppOpen() {
        if (appOpenAd?.isLoaded() == true || appOpenLoading) return
        val factory = useCase()?.appOpenAdFactory ?: return
        appOpenLoading = true
        loadAppOpen(factory.networkNames().iterator(), factory)
    }

    private fun loadAppOpen(names: Iterator<String>, factory: AppOpenFactory) {
        if (!names.hasNext()) {
            appOpenLoading = false
            return
        }
        val ad = runCatching { factory.createAd(names.next()) }.getOrNull() ?: return loadAppOpen(names, factory)
        ad.load(app, revenueListener) { loaded ->
            if (loaded) {
                appOpenAd = ad
                appOpenLoading = false
            } else {
                loadAppOpen(names, factory)
            }
        }
    }

    /** Shows the loaded app-open ad; without [force], not over another full-screen ad of this manager. */
    private fun showAppOpen(activity: Activity, force: Boolean): Boolean {
        if (!shouldShowAds() || (fullScreenShowing && !force)) return false
        val ad = appOpenAd?.takeIf { it.isLoaded() } ?: return false
        appOpenAd = null
        fullScreenShowing = ad.show(activity) { fullScreenShowing = false }
        return fullScreenShowing
    }

    /**
     * A native ad for a list row: the native units are loaded in order and the first ad that
     * fills is handed to [onLoaded]. Nothing is handed while no ads may show.
     */
    fun loadNativeAd(context: Context, screen: String, onLoaded: (Any) -> Unit) {
        val useCase = useCase() ?: return
        NativeAdWrapper(useCase.nativeAdFactory, revenueListener)
            .makeNativeStream(context, app.consentManager.consentFlag(), NativeRequestData(1, screen))
            .subscribe({ ads -> ads.firstOrNull()?.let(onLoaded) }, { Timber.w(it, "Native ad failed") })
    }

    companion object {
        private const val BANNER_REFRESH_MILLIS = 60_000L
        private const val MREC_PLACEMENT = "player_detail"
        private val APP_OPEN_CONFIG = AppOpenConfig(showAfterSessions = 2, preloadAfterSessions = 1)

        private var manager: AdManager? = null

        /** The manager of the running application. */
        val instance: AdManager
            get() {
                val app = AppServices.instance
                return manager?.takeIf { it.app === app } ?: AdManager(app).also { manager = it }
            }

        /** False while the user's settings say ads are off, or premium is on. */
        fun shouldShowAds(): Boolean {
            val app = AppServices.instance
            return !app.userSettings.isAdsDisabled && !PremiumPreferences(app).isPremium()
        }

        /** The AdMob unit ids, under the admob_*_key names, from the manifest's meta-data. */
        private fun launchBundle(context: Context): Bundle? =
            context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA).metaData

        fun onActivityCreated(activity: Activity) = instance.onCreated(activity)
        fun onActivityStarted(activity: Activity, placement: String?) = instance.onStarted(activity, placement)
        fun onActivityStopped() = instance.onStopped()
        fun onActivityDestroyed() = instance.onDestroyed()
        fun attachMrec(activity: Activity, container: ViewGroup) = instance.showMrec(activity, container)
        fun detachMrec() = instance.removeMrec()
        fun isAppOpenAdEnabled(): Boolean = shouldShowAds() && instance.isAppOpenEnabled()
        fun getAppOpenConfig(): AppOpenConfig? = if (shouldShowAds()) APP_OPEN_CONFIG else null
        fun prepareAppOpenAd() = instance.prepareAppOpen()
        /** True only when an ad was shown over the activity. */
        fun tryShowAppOpenAd(activity: Activity, force: Boolean): Boolean = instance.showAppOpen(activity, force)
    }
}
