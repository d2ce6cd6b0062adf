package io.cloudx.sdk.internal.initialization

import io.cloudx.sdk.adapter.AdLoaderFactory
import io.cloudx.sdk.adapter.AdapterInfo
import io.cloudx.sdk.adapter.AdapterInitializer
import io.cloudx.sdk.adapter.AdapterListener
import io.cloudx.sdk.adapter.BidderAdapter
import io.cloudx.sdk.adapter.InterstitialLoaderFactory
import io.cloudx.sdk.internal.AdNetwork
import io.cloudx.sdk.internal.Logger
import io.cloudx.sdk.internal.adapterPackagePrefix
import io.cloudx.sdk.internal.renderer.BannerAdapterFactory
import io.cloudx.sdk.internal.renderer.CloudXRendererInitializer
import io.cloudx.sdk.internal.renderer.InterstitialAdapterFactory
import io.cloudx.sdk.internal.renderer.RendererVersion
import io.cloudx.sdk.internal.telemetry.MetricsTracker2
import io.cloudx.sdk.internal.util.Result
import io.cloudx.sdk.internal.util.success

/**
 * Finds the adapter objects of the networks the config names, io.cloudx.adapter.<prefix>.<Name>,
 * and sorts them into the maps of InitializationData. The SDK's own network needs no adapter: its
 * creatives go to the renderer. A network whose adapter is not in the app is left out.
 */
internal class AdapterFilter(private val loader: AdapterLoader = AdapterLoader.INSTANCE) {

    private val logger = Logger.buildTagOnly("AdapterFilter")

    fun filter(configNetworks: Set<AdNetwork>, metrics2: MetricsTracker2?): Result<InitializationData> {
        val initializers = mutableMapOf<AdNetwork, AdapterInitializer>()
        val bidders = mutableMapOf<AdNetwork, BidderAdapter>()
        val bannerFactories = mutableMapOf<AdNetwork, AdLoaderFactory>()
        val interstitialFactories = mutableMapOf<AdNetwork, InterstitialLoaderFactory>()
        val rewardedFactories = mutableMapOf<AdNetwork, AdapterInfo>()
        val nativeFactories = mutableMapOf<AdNetwork, AdapterListener>()

        for (network in configNetworks) {
            if (network == AdNetwork.CloudX) {
                initializers[network] = CloudXRendererInitializer
                continue
            }
            val prefix = network.adapterPackagePrefix()
            if (prefix == null) {
                logger.warn("No adapter package for $network")
                continue
            }
            fun load(name: String): Any? = loader.loadAdapter(prefix + name, logger, metrics2)
            (load("Initializer") as? AdapterInitializer)?.let { initializers[network] = it }
            (load("BidRequestExtrasProvider") as? BidderAdapter)?.let { bidders[network] = it }
            (load("AdViewFactory") as? AdLoaderFactory)?.let { bannerFactories[network] = it }
            (load("InterstitialFactory") as? InterstitialLoaderFactory)?.let { interstitialFactories[network] = it }
            (load("RewardedFactory") as? AdapterInfo)?.let { rewardedFactories[network] = it }
            (load("NativeFactory") as? AdapterListener)?.let { nativeFactories[network] = it }
        }
        logger.debug("Adapters found for ${initializers.keys} of configured $configNetworks")

        // The maps go in InitializationData's constructor order; AdapterInitializerService reads
        // the initializers as networkSdkVersions and the ad factories read theirs by the same
        // shifted names.
        return success(
            InitializationData(
                initializers,
                bidders,
                bannerFactories,
                interstitialFactories,
                rewardedFactories,
                nativeFactories,
                RendererConfig(BannerAdapterFactory.INSTANCE, InterstitialAdapterFactory.INSTANCE, RendererVersion.INSTANCE),
            )
        )
    }
}
