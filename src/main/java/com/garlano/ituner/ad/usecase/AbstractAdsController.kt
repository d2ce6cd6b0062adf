/*
 * Builds the banner, MREC, interstitial, native and app-open ad factories from local AdMob
 * defaults and Firebase Remote Config, and updates them when remote values change. Kotlin runs
 * property initializers top to bottom, so the declaration order matters: defaults are built first,
 * then the factories that read them, then the first frequency caps. loadAds starts every network
 * adapter and the ad quality manager. showAds refreshes app-open options, frequency caps and
 * banner/MREC ad spaces, and applyAppHarbrConfig sets a flag that every factory except app-open
 * reads through a lambda. A keyed remote value is used only when its source is remote or in-app
 * default.
 */
package com.garlano.ituner.ad.usecase

import android.app.Application
import android.os.Bundle
import com.garlano.coreprovider.ads.appharbr.AppHarbrConfig
import com.garlano.coreprovider.ads.appharbr.AppHarbrManager
import com.garlano.coreprovider.ads.appopen.FastAppOpenConfig
import com.garlano.coreprovider.ads.appopen.factory.AppOpenFactory
import com.garlano.coreprovider.ads.appopen.factory.NetworkAppOpenFactory
import com.garlano.coreprovider.ads.banners.factory.BannerAdFactory
import com.garlano.coreprovider.ads.banners.factory.NetworkBannerAdFactory
import com.garlano.coreprovider.ads.domain.AdConfig
import com.garlano.coreprovider.ads.domain.AdNetworkInfo
import com.garlano.coreprovider.ads.domain.AdNetworkType
import com.garlano.coreprovider.ads.domain.FrequencyCap
import com.garlano.coreprovider.ads.domain.InterstitialConfig
import com.garlano.coreprovider.ads.interstitials.factory.InterstitialFactory
import com.garlano.coreprovider.ads.interstitials.factory.NetworkInterstitialFactory
import com.garlano.coreprovider.ads.levelplay.AdQualityManager
import com.garlano.coreprovider.ads.natives.factory.NativeAdFactory
import com.garlano.coreprovider.ads.natives.factory.NetworkNativeAdFactory
import com.garlano.coreprovider.ads.network.AdNetwork
import com.garlano.ituner.ad.usecase.localdefaults.AdUnitDefaults
import com.garlano.ituner.ad.usecase.localdefaults.AppOpenDefaults
import com.garlano.ituner.ad.usecase.localdefaults.FrequencyCapDefaults
import com.garlano.ituner.ad.usecase.localdefaults.NativeDefaults
import com.garlano.ituner.ad.usecase.remote.AdSpaceConfig
import com.garlano.ituner.ad.usecase.remote.InterstitialAdSpaceConfig
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import timber.log.Timber

abstract class AbstractAdsController(
    protected val application: Application,
    protected val launchBundle: Bundle?,
    protected val adPlacement: String,
    protected val networkAdapters: Map<AdNetworkType, @JvmSuppressWildcards AdNetwork>
) : AdsUseCase {

    /**
     * These are read by the build*Defaults calls while this class initializes, before any subclass
     * property is initialized, so an override runs from the base constructor; each list is
     * appended after the AdMob configs, so its entries come last.
     */
    open val bannerExtraDefaults: List<@JvmSuppressWildcards AdConfig> get() = emptyList()
    open val mrecExtraDefaults: List<@JvmSuppressWildcards AdConfig> get() = emptyList()
    open val interstitialExtraDefaults: List<@JvmSuppressWildcards InterstitialConfig> get() = emptyList()
    open val nativeExtraDefaults: List<@JvmSuppressWildcards AdNetworkInfo> get() = emptyList()

    // Local defaults
    private val bannerDefaults = buildBannerDefaults()
    private val mrecDefaults = buildMrecDefaults()
    private val frequencyCapDefaults = buildFrequencyCapDefaults()
    private val nativeDefaults = buildNativeDefaults()
    /**
     * Reading the app-open defaults queries Remote Config during construction, so it uses whatever
     * values are active at that moment.
     */
    private val appOpenDefaults: AppOpenDefaults = buildAppOpenDefaults()

    // Factories
    private val bannerFactory: BannerAdFactory = createBannerFactory()
    /**
     * The factories are declared after the defaults because each create*Factory call reads them;
     * placed above their defaults, they would receive fields that are not yet initialized.
     */
    private val mrecFactory: BannerAdFactory = createMrecFactory()
    private val interstitialFactory: InterstitialFactory = createInterstitialFactory()
    private val nativeFactory: NativeAdFactory = createNativeFactory()
    private val appOpenFactory: AppOpenFactory = createAppOpenFactory()

    // AppHarbr
    private var appHarbrEnabled: Boolean = false
    /**
     * The last config pushed to AppHarbrManager, kept so that an unchanged config is not pushed
     * again; null until the first push, so the first enabled apply always pushes.
     */
    private var appHarbrConfig: AppHarbrConfig? = null

    // Frequency caps
    // Null until the first fetch, so the first fetch always parses: a first value of "" must not
    // return the caps that are not set yet.
    private var lastFrequencyCapsJson: String? = null

    /**
     * This is declared after lastFrequencyCapsJson because the fetch sets that field; if it came
     * first, the later `= null` initializer would wipe the recorded JSON.
     */
    private var frequencyCaps: List<FrequencyCap> = fetchFrequencyCaps()

    override fun loadAds() {
        // Every adapter in the map is initialized, whatever its network type and whether or not
        // any factory uses it.
        for (adapter in networkAdapters.values) adapter.initialize(application)
        // The ad quality manager is started with a key read from the library's string resources.
        AdQualityManager.instance.initialize(application, application.getString(com.garlano.itunerlib.R.string.applovin_sdk_key))
    }

    override fun showAds() {
        // Failures are ignored, the previous configuration stays in use
        runCatching {
            // This reads the same USE_FAST_APP_OPENS value used at construction, so remote changes
            // reach the existing app-open factory without recreating it.
            val fastAppOpenConfig = getFastAppOpenConfig()
            val adConfig = fastAppOpenConfig.networkInfo()
            appOpenFactory.configure(fastAppOpenConfig.options(), adConfig)
        }
        runCatching {
            // When the caps JSON is unchanged this keeps the current list, and when parsing fails
            // after an earlier success the previous caps are kept.
            setFrequencyCaps(fetchFrequencyCaps())
        }

        // This runs after both blocks above, even when they failed, because each block catches its
        // own failure.
        loadAdFactories()
    }

    override fun applyAppHarbrConfig() {
        // A blank placement disables AppHarbr whatever the remote flag says; disabling does not
        // clear appHarbrConfig, so re-enabling with an equal config pushes nothing.
        appHarbrEnabled = adPlacement.isNotBlank() && isAppHarbrEnabled()
        if (appHarbrEnabled) {
            val newConfig = getAppHarbrConfig()
            // The comparison uses AppHarbrConfig equality, so repeated calls with unchanged remote
            // parameters skip the manager update.
            if (appHarbrConfig != newConfig) {
                appHarbrConfig = newConfig
                AppHarbrManager.updateConfig(application, adPlacement, newConfig)
            }
        }
    }

    override fun getInterstitialAdFactory(): InterstitialFactory = interstitialFactory
    /**
     * This returns the current interstitial frequency caps, the same list fetchFrequencyCaps
     * returns when the JSON is unchanged or fails to parse.
     */
    override fun getBannerConfigs(): List<FrequencyCap> = this.frequencyCaps
    override fun getBannerAdFactory(): BannerAdFactory = bannerFactory
    override fun getMrecAdFactory(): BannerAdFactory = mrecFactory
    override fun getAppOpenAdFactory(): AppOpenFactory = appOpenFactory
    override fun getNativeAdFactory(): NativeAdFactory = nativeFactory

    /**
     * Subclasses may override this to react to new caps; the base class only replaces the stored
     * list.
     */
    open fun setFrequencyCaps(newCaps: List<FrequencyCap>) {
        frequencyCaps = newCaps
    }

    private fun loadAdFactories() {
        runCatching {
            val bannerAdSpace = getBannerAdSpace()
            // Unlike createBannerFactory, a missing, blank or disabled ad space here resets the
            // factory to the local defaults, so switching the remote space off reverts earlier
            // remote placements.
            if (bannerAdSpace != null && bannerAdSpace.enabled) {
                bannerFactory.setAdSpace(bannerAdSpace.placements, bannerAdSpace.order)
            } else {
                bannerFactory.setAdSpace(bannerDefaults.configs, bannerDefaults.overrides)
            }
        }.onFailure(::logAdsError)
        // This block is separate from the banner one, so a banner parse failure is logged and MREC
        // is still updated.
        runCatching {
            val mrecAdSpace = getMrecAdSpace()
            if (mrecAdSpace != null && mrecAdSpace.enabled) {
                mrecFactory.setAdSpace(mrecAdSpace.placements, mrecAdSpace.order)
            } else {
                mrecFactory.setAdSpace(mrecDefaults.configs, mrecDefaults.overrides)
            }
        }.onFailure(::logAdsError)
    }

    // Local defaults
    private fun buildBannerDefaults(): AdUnitDefaults {
        val adConfigs = DefaultAdConfigs.INSTANCE.createAdmobBannerConfigs(
            application,
            launchBundle
        ) + bannerExtraDefaults
        // Each AdConfig yields one unit, so both lists have the same length and order; for
        // example, three AdMob configs plus one extra give four of each.
        val adUnits = adConfigs.map(AdConfig::config)
        return AdUnitDefaults(adUnits, adConfigs)
    }

    private fun buildMrecDefaults(): AdUnitDefaults {
        val adConfigs = DefaultAdConfigs.INSTANCE.createAdmobMrecConfigs(
            application,
            launchBundle
        ) + mrecExtraDefaults
        val adUnits = adConfigs.map(AdConfig::config)
        return AdUnitDefaults(adUnits, adConfigs)
    }

    private fun buildFrequencyCapDefaults(): FrequencyCapDefaults {
        val adConfigs = DefaultAdConfigs.INSTANCE.createAdmobInterstitialConfigs(
            application,
            launchBundle
        ) + interstitialExtraDefaults
        // Each interstitial config gives one cap, in the same order as the configs.
        val caps = adConfigs.map(InterstitialConfig::frequencyCap)
        return FrequencyCapDefaults(caps, adConfigs)
    }

    private fun buildNativeDefaults(): NativeDefaults {
        val adConfigs = DefaultAdConfigs.INSTANCE.createAdmobNativeConfigs(
            application,
            launchBundle
        ) + nativeExtraDefaults
        val adUnits = adConfigs.map(AdNetworkInfo::nativeConfig)
        return NativeDefaults(adUnits, adConfigs)
    }

    private fun buildAppOpenDefaults(): AppOpenDefaults {
        val adUnit: AdNetworkInfo =
            DefaultAdConfigs.INSTANCE.createAdmobNormalConfig(application, launchBundle)
        // The app-open defaults use the remote fast app-open config as the fallback network and
        // its options.
        val fastAppOpenConfig = getFastAppOpenConfig()
        val fallback: AdNetworkInfo = fastAppOpenConfig.networkInfo()
        return AppOpenDefaults(adUnit, fallback, fastAppOpenConfig.options())
    }

    // FastAppOpenConfig
    private fun getFastAppOpenConfig(): FastAppOpenConfig {
        val handle = FirebaseRemoteConfig.getInstance()
        val latestFrequencyCapsConfig = handle.getValue("USE_FAST_APP_OPENS")
        val default =
            FastAppOpenConfig.defaultConfig()
        return when (latestFrequencyCapsConfig.source) {
            // If the value is missing (static source) or fails to parse, the built-in default is
            // used, so this never throws for bad remote JSON.
            FirebaseRemoteConfig.VALUE_SOURCE_REMOTE, FirebaseRemoteConfig.VALUE_SOURCE_DEFAULT -> runCatching {
                FastAppOpenConfig.parse(latestFrequencyCapsConfig.asString())
            }.getOrDefault(default)
            else -> default
        }
    }

    // AppHarbr
    private fun isAppHarbrEnabled(): Boolean {
        val handle = FirebaseRemoteConfig.getInstance()
        val latestFrequencyCapsConfig = handle.getValue("ENABLE_APPHARBR")
        return when (latestFrequencyCapsConfig.source) {
            // Outside the remote and in-app default sources, AppHarbr is treated as disabled.
            FirebaseRemoteConfig.VALUE_SOURCE_REMOTE, FirebaseRemoteConfig.VALUE_SOURCE_DEFAULT -> latestFrequencyCapsConfig.asBoolean()
            else -> false
        }
    }

    private fun getAppHarbrConfig(): AppHarbrConfig {
        val handle = FirebaseRemoteConfig.getInstance()
        val config = handle.getValue("APPHARBR_PARAMS")
        return when (config.source) {
            // A null parse result and an unusable source both fall back to
            // AppHarbrConfig.defaultConfig().
            FirebaseRemoteConfig.VALUE_SOURCE_REMOTE, FirebaseRemoteConfig.VALUE_SOURCE_DEFAULT -> AppHarbrConfig.parse(config.asString())
            else -> null
        } ?: AppHarbrConfig.defaultConfig()
    }

    // Frequency caps
    private fun fetchFrequencyCaps(): List<FrequencyCap> {
        val handle = FirebaseRemoteConfig.getInstance()
        val latestFrequencyCapsConfig = handle.getValue("INTERSTITIAL_FREQUENCY_CAPS")
        val default = emptyList<FrequencyCap>()
        return when (latestFrequencyCapsConfig.source) {
            FirebaseRemoteConfig.VALUE_SOURCE_REMOTE, FirebaseRemoteConfig.VALUE_SOURCE_DEFAULT -> runCatching {
                val json = latestFrequencyCapsConfig.asString()
                // Only parse again when the JSON changed
                if (lastFrequencyCapsJson != json) {
                    // The JSON is recorded only after a parse succeeds, so JSON that failed to
                    // parse is tried again on the next fetch.
                    FrequencyCap.parse(json).also { lastFrequencyCapsJson = json }
                } else {
                    getBannerConfigs()
                }
            }.getOrElse { if (lastFrequencyCapsJson != null) getBannerConfigs() else default }
            else -> default
        }
    }

    // Remote ad spaces
    private fun getBannerAdSpace(): AdSpaceConfig? {
        val handle = FirebaseRemoteConfig.getInstance()
        val string = handle.getString("banners_adspaces_android")
        // A blank value means no remote ad space, and callers then use the local defaults.
        if (string.isBlank()) return null
        return AdSpaceConfig.parse(string, false)
    }

    private fun getMrecAdSpace(): AdSpaceConfig? {
        val handle = FirebaseRemoteConfig.getInstance()
        val string = handle.getString("mrec_adspaces_android")
        if (string.isBlank()) return null
        return AdSpaceConfig.parse(string, true)
    }

    private fun getInterstitialAdSpace(): InterstitialAdSpaceConfig? {
        val handle = FirebaseRemoteConfig.getInstance()
        val string = handle.getString("interstitials_adspaces_android")
        if (string.isBlank()) return null
        return InterstitialAdSpaceConfig.parse(string)
    }

    // Creating factories
    private fun createBannerFactory(): BannerAdFactory {
        // The banner factory starts from the local defaults.
        val bannerFactory = NetworkBannerAdFactory(
            networkAdapters,
            bannerDefaults.configs,
            bannerDefaults.overrides
        ) {
            // The flag is read each time through the lambda, not captured once, so updates made by
            // applyAppHarbrConfig are seen.
            appHarbrEnabled
        }
        val bannerAdSpace = getBannerAdSpace()
        // Only an enabled remote space replaces the defaults here; otherwise the constructor's
        // defaults stay.
        if (bannerAdSpace != null && bannerAdSpace.enabled)
            bannerFactory.setAdSpace(bannerAdSpace.placements, bannerAdSpace.order)
        return bannerFactory
    }

    private fun createMrecFactory(): BannerAdFactory {
        val mrecFactory = NetworkBannerAdFactory(
            networkAdapters,
            mrecDefaults.configs,
            mrecDefaults.overrides
        ) {
            appHarbrEnabled
        }
        val mrecAdSpace = getMrecAdSpace()
        if (mrecAdSpace != null && mrecAdSpace.enabled)
            mrecFactory.setAdSpace(mrecAdSpace.placements, mrecAdSpace.order)
        return mrecFactory
    }

    private fun createInterstitialFactory(): InterstitialFactory {
        val interstitialFactory = NetworkInterstitialFactory(
            networkAdapters,
            frequencyCapDefaults.configs,
            frequencyCapDefaults.overrides
        ) {
            appHarbrEnabled
        }
        val interstitialAdSpace = getInterstitialAdSpace()
        // The interstitial ad space is read only here at construction; showAds does not refresh
        // it.
        if (interstitialAdSpace != null && interstitialAdSpace.enabled)
            interstitialFactory.setAdSpace(
                interstitialAdSpace.placements,
                interstitialAdSpace.order
            )
        return interstitialFactory
    }

    private fun createNativeFactory(): NativeAdFactory {
        // The native factory gets no remote ad space and keeps the local native defaults.
        return NetworkNativeAdFactory(
            networkAdapters,
            nativeDefaults.configs,
            nativeDefaults.overrides
        ) {
            appHarbrEnabled
        }
    }

    private fun createAppOpenFactory(): AppOpenFactory {
        // The app-open factory takes no AppHarbr flag; showAds later reconfigures it with fresh
        // options and network info.
        return NetworkAppOpenFactory(
            networkAdapters,
            appOpenDefaults.fallback,
            appOpenDefaults.adUnit,
            appOpenDefaults.options
        )
    }

    /**
     * Failures are logged locally and also sent to Crashlytics as non-fatal exceptions.
     */
    private fun logAdsError(throwable: Throwable) {
        Timber.e(throwable, "Error changing ads order")
        FirebaseCrashlytics.getInstance().recordException(throwable)
    }
}
