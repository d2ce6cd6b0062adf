/*
 * Builds the SDK's runtime context in one suspending pass. It fetches the server config and
 * derives the clock, logging, test mode, location and geo settings from it, then wires trackers,
 * crash reporting, metrics, remote logging, win/loss and privacy forwarding. After that it
 * initializes the bidder networks and builds the bid client and ad factories. initialize swaps in
 * the application context and default providers and then calls initializeSdk, which suspends on
 * the config, geo, device-info and adapter steps. Objects built early, such as the trusted clock,
 * TrackingFieldResolver, PayloadBuilder, bulk API and trackers, are passed into later ones, so the
 * order of construction matters. A failure result is returned only after the config fetch or
 * adapter initialization.
 */
package io.cloudx.sdk.internal.initialization

import android.content.Context
import io.cloudx.sdk.ErrorCode
import io.cloudx.sdk.LogLevel2
import io.cloudx.sdk.internal.Logger2
import io.cloudx.sdk.internal.Logger
import io.cloudx.sdk.internal.CXSdkContext
import io.cloudx.sdk.internal.ads.AdLoader
import io.cloudx.sdk.internal.ads.banner.BannerAdFactory
import io.cloudx.sdk.internal.ads.fullscreen.interstitial.InterstitialAdFactory
import io.cloudx.sdk.internal.ads.fullscreen.rewarded.RewardedAdDependencies
import io.cloudx.sdk.internal.ads.nativead.NativeAdDependencies
import io.cloudx.sdk.internal.appinfo.AppInfoProvider
import io.cloudx.sdk.internal.bid.BidClient
import io.cloudx.sdk.internal.config.Config
import io.cloudx.sdk.internal.config.ConfigClient
import io.cloudx.sdk.internal.config.buildConfigRequest
import io.cloudx.sdk.internal.deviceinfo.DeviceInfo2
import io.cloudx.sdk.internal.geo.GeoApi
import io.cloudx.sdk.internal.geo.GeoService
import io.cloudx.sdk.internal.httpclient.HttpClientFactory
import io.cloudx.sdk.internal.ilrd.HttpIlrdEventSender
import io.cloudx.sdk.internal.ilrd.IlrdService
import io.cloudx.sdk.internal.ilrd.IlrdTracker
import io.cloudx.sdk.internal.ilrd.provider.AppLovinIlrdProvider
import io.cloudx.sdk.internal.ilrd.provider.IlrdProvider
import io.cloudx.sdk.internal.privacy.ConsentManager2
import io.cloudx.sdk.internal.privacy.LocationSharingSettings
import io.cloudx.sdk.internal.privacy.PrivacyForwarder
import io.cloudx.sdk.internal.remotelog.RemoteLogHandler
import io.cloudx.sdk.internal.store.JsonLineStore
import io.cloudx.sdk.internal.telemetry.CrashTelemetryTracker
import io.cloudx.sdk.internal.telemetry.EventPoster
import io.cloudx.sdk.internal.telemetry.EventTelemetryEndpoints
import io.cloudx.sdk.internal.telemetry.EventTelemetryTracker
import io.cloudx.sdk.internal.telemetry.MetricsTracker2
import io.cloudx.sdk.internal.telemetry.PendingTelemetryEvent
import io.cloudx.sdk.internal.telemetry.RemoteLogTelemetryTracker
import io.cloudx.sdk.internal.telemetry.TelemetryBatchSender
import io.cloudx.sdk.internal.telemetry.TelemetryHttpSender
import io.cloudx.sdk.internal.telemetry.TelemetryMetricsCollector
import io.cloudx.sdk.internal.telemetry.TelemetryPoster
import io.cloudx.sdk.internal.testing.DebugConfig
import io.cloudx.sdk.internal.time.ElapsedTimer
import io.cloudx.sdk.internal.tracker.EventTracker
import io.cloudx.sdk.internal.tracker.EventTrackerApi
import io.cloudx.sdk.internal.tracker.PayloadBuilder
import io.cloudx.sdk.internal.tracker.SessionMetricsTracker
import io.cloudx.sdk.internal.tracker.TrackingFieldResolver
import io.cloudx.sdk.internal.tracker.bulk.EventAM
import io.cloudx.sdk.internal.tracker.bulk.EventTrackerBulkApi
import io.cloudx.sdk.internal.tracker.crash.CrashReportingService
import io.cloudx.sdk.internal.tracker.crash.CrashTracker
import io.cloudx.sdk.internal.tracker.metrics.MetricsCollector
import io.cloudx.sdk.internal.tracker.metrics.MetricsTracker
import io.cloudx.sdk.internal.tracker.winloss.WinLossTracker
import io.cloudx.sdk.internal.util.Result
import io.cloudx.sdk.internal.util.failure
import io.cloudx.sdk.internal.util.success
import java.io.File

/**
 * dependencies is the only injected collaborator; initializeSdk uses it solely to initialize the
 * networks listed in config.bidders, and the default builds a new AdapterInitializerService for
 * each InitializationService.
 */
internal class InitializationService(
    private val dependencies: AdapterInitializerService = AdapterInitializerService(),
) {

    private val logger = Logger.buildTagOnly("InitializationService")

    /**
     * Result of ad manager factory creation, holding all ad type factories.
     */
    data class AdManagerFactories(
        val banner: BannerAdFactory,
        val interstitial: InterstitialAdFactory,
        val rewarded: RewardedAdDependencies,
        val native: NativeAdDependencies,
    )

    /**
     * Creates all ad manager factories with the provided dependencies.
     *
     * @return AdManagerFactories containing banner, interstitial, rewarded, and native factories
     */
    fun createAdManagerFactories(
        context: Context,
        placementId: String,
        config: Config,
        adapterMetadata: InitializationData,
        sessionMetricsTracker: SessionMetricsTracker,
        metricsTracker: MetricsTracker,
        eventTracker: EventTracker,
        winLossTracker: WinLossTracker,
        telemetryTracker: EventTelemetryTracker,
        telemetryMetricsTracker: MetricsTracker2,
        trackingFieldsResolver: TrackingFieldResolver,
        bidRequester: BidClient,
    ): AdManagerFactories {
        // All four factories receive the same tracker, resolver and bid client instances, so
        // session metrics and tracking state are shared across ad types; only the banner factory
        // is built without a Context.
        return AdManagerFactories(
            banner = BannerAdFactory(
                placementId,
                config,
                adapterMetadata,
                sessionMetricsTracker,
                metricsTracker,
                eventTracker,
                winLossTracker,
                telemetryTracker,
                telemetryMetricsTracker,
                trackingFieldsResolver,
                bidRequester
            ),
            interstitial = InterstitialAdFactory(
                context,
                placementId,
                config,
                adapterMetadata,
                sessionMetricsTracker,
                metricsTracker,
                eventTracker,
                winLossTracker,
                telemetryTracker,
                telemetryMetricsTracker,
                trackingFieldsResolver,
                bidRequester
            ),
            rewarded = RewardedAdDependencies(
                context,
                placementId,
                config,
                adapterMetadata,
                sessionMetricsTracker,
                metricsTracker,
                eventTracker,
                winLossTracker,
                telemetryTracker,
                telemetryMetricsTracker,
                trackingFieldsResolver,
                bidRequester
            ),
            native = NativeAdDependencies(
                context,
                placementId,
                config,
                adapterMetadata,
                sessionMetricsTracker,
                metricsTracker,
                eventTracker,
                winLossTracker,
                telemetryTracker,
                telemetryMetricsTracker,
                trackingFieldsResolver,
                bidRequester
            ),
        )
    }

    /**
     * Initializes the SDK: loads the config, then sets up trackers, privacy and adapters.
     */
    suspend fun initializeSdk(
        context: Context,
        deviceInfo: DeviceInfo2,
        deviceInfoProvider: AppInfoProvider,
        sdkKey: String,
        appKey: String,
    ): Result<CXSdkContext> {
        // Clearing handlers first means a repeated initialization starts from an empty handler
        // list, so the remote log handler added later is not registered twice.
        Logger.clearHandlers()
        logger.log("Starting SDK initialization with appKey: $sdkKey")

        // Load config
        val configApi = ConfigClient(context)
        val initRequest = buildConfigRequest(context, appKey)
        // The request body is built from appKey while the fetch itself is keyed by sdkKey; the
        // call suspends until the config response or an error arrives.
        val configResult = configApi.fetchConfig(sdkKey, initRequest)

        // Any failure, including an sdk-disabled one, is returned unchanged and nothing else is
        // built; the disabled code only adds an extra error log.
        if (configResult is Result.Failure) {
            val error = configResult.error
            if (error.code == ErrorCode.sdkDisabled()) {
                logger.error("SDK disabled by server via traffic control (0%). No ads this session.")
            }
            return failure(error)
        }

        // Any result that is not a Failure is treated as a Success here.
        val config = (configResult as Result.Success).value

        // Seed the trusted clock from the server time returned in the init response
        val trustedClock = ElapsedTimer()
        // The same trusted clock is handed to event, crash, metrics and remote-log telemetry, so
        // all of them share this server-time seed.
        if (config.serverTimeMs != null) {
            trustedClock.setLastMark(config.serverTimeMs)
        } else {
            // Without serverTimeMs the clock stays unseeded and only an error is logged;
            // initialization continues.
            logger.error("TrustedClock not synced: init response missing serverTimeMs")
        }

        // Enable debug logging if the backend's deviceConfig asks for it
        if (config.deviceConfig.debug) {
            // This raises the level on the Logger2 singleton for the whole process; a false debug
            // flag does not lower it again.
            Logger2.Instance.setMinLevel(LogLevel2.VERBOSE)
            logger.debug("Debug logging enabled via deviceConfig")
        }

        // Determine test mode
        // Priority: debug override > deviceConfig
        val debugConfig = DebugConfig.getDebugOverride()
        // An override wins whenever it is non-null, even when it is false. Without one, test = 0
        // gives false and any other value, such as 1 or 2, gives true. testMode later goes to
        // adapter initialization and BidClient.
        val testMode = when {
            debugConfig != null -> debugConfig
            // Normal priority: deviceConfig
            else -> config.deviceConfig.test != 0
        }
        
        if (testMode) {
            // The source is computed only for this log line and names where the active value came
            // from.
            val source = when {
                debugConfig != null -> "CXDebugConfig"
                else -> "deviceConfig"
            }
            logger.debug("Test mode enabled via $source (test=$testMode)")
        }

        // Apply the location sharing setting from the config
        logger.log(
            "locationSharingEnabled applied: ${config.locationSharingEnabled} " +
            "(precise geo in bid requests when privacy allows)"
        )
        // This global setting is applied before the geo lookup and before the bid client is built.
        LocationSharingSettings.setEnabled(config.locationSharingEnabled)

        // Resolve geo info via the geo endpoint, using the configured header mapping
        val geoHeaderMap = config.geoHeaders.associate { it.source to it.target }
        // geoHeaderMap maps each configured source header to its target name; if two entries share
        // a source, associate keeps the last one.
        val geoHttpClient = GeoApi(context, config.geoEndpointUrl)
        val geoService = GeoService(geoHeaderMap, geoHttpClient)

        // The fetched geo info feeds the consent manager, the tracking resolver, the device
        // collector, the payload builder and the bid client.
        val geoInfo = geoService.fetchGeoInfo()
        val privacyManager2 = ConsentManager2(context, geoInfo)

        // The device info is read once here; its isTablet flag selects both deviceType and
        // connectionTypeId below.
        val deviceInfoData = deviceInfo.get()

        // Initialize TrackingFieldsResolver for centralized field resolution
        val trackingFieldsResolver = TrackingFieldResolver(
            sessionId = config.sessionId,
            sdkVersion = "3.2.0",
            appKey = appKey,
            deviceType = if (deviceInfoData.isTablet) "tablet" else "phone",
            connectionTypeId = when {
                // A tablet yields deviceType "tablet" and connectionTypeId 5, while any other
                // device yields "phone" and 4.
                deviceInfoData.isTablet -> 5
                else -> 4
            },
            sdkType = "",
            loggerNameProvider = { deviceInfoProvider.getCachedPackageName() },
            trackers = config.trackers,
            rawTrackingFields = config.rawJson,
            hashedGeoIp = geoInfo.hashedGeoIp,
            privacyManager = privacyManager2
        )

        // Collect device info (advertisingId, appSetId, appInfo, deviceInfo) in parallel coroutines
        val collector = DeviceInfoCollector(
            appInfoProvider = deviceInfoProvider,
            deviceInfo = deviceInfoData,
            geoInfo = geoInfo,
            appKey = appKey,
            context = context
        )
        // collect suspends until the advertising ID, app set ID and installer lookups complete;
        // the resulting context is passed to every telemetry tracker built below.
        val deviceInformation = collector.collect()

        // Initialize telemetry tracker
        val telemetryConfig = config.telemetryEventsConfig
        // Unsent telemetry events are persisted as JSON lines under filesDir, so
        // retryPendingEvents can resend them in a later session; the batch sender retries up to
        // telemetryConfig.maxRetries.
        val telemetryTracker = EventTelemetryTracker(
            deviceInformation,
            config.configTelemetryPayload,
            EventTelemetryEndpoints.create(config),
            TelemetryBatchSender(context, sdkKey, telemetryConfig.maxRetries),
            JsonLineStore(
                file = File(context.filesDir, "cloudx_pending_telemetry_events.jsonl"),
                toJsonLine = PendingTelemetryEvent::toJson,
                fromJsonLine = { PendingTelemetryEvent.parse(it) },
            ),
            trustedClock,
        )

        // Build PayloadBuilder
        val sessionMetricsTracker = SessionMetricsTracker()
        // One PayloadBuilder combines session, resolver, geo and consent state, and it is shared
        // by the event tracker, the crash tracker and the metrics tracker.
        val payloadBuilder = PayloadBuilder.create(
            context = context,
            accountId = config.accountId,
            appId = config.appId,
            appKey = sdkKey,
            sessionId = config.sessionId,
            sessionMetricsTracker = sessionMetricsTracker,
            trackingFieldResolver = trackingFieldsResolver,
            geoInfo = geoInfo,
            privacyService = privacyManager2,
            pluginVersion = appKey
        )

        // Initialize EventTracker; the bulk API is shared with MetricsTracker
        val eventTrackerApi = EventTrackerApi(context, config.trackingEndpointUrl)
        // The bulk URL is the tracking endpoint with "/bulk" appended. This single instance is
        // shared by EventTracker and MetricsTracker.
        val bulkApi = EventTrackerBulkApi(context, "${config.trackingEndpointUrl}/bulk")
        // EventTracker keeps its pending events in its own JSON-lines file, separate from the
        // telemetry and win/loss stores.
        val eventTracker = EventTracker(
            accountId = config.accountId,
            trackingFieldResolver = trackingFieldsResolver,
            payloadBuilder = payloadBuilder,
            eventTrackerApi = eventTrackerApi,
            eventTrackerBulkApi = bulkApi,
            pendingEventStore = JsonLineStore(
                file = File(context.filesDir, "cloudx_pending_tracking.jsonl"),
                toJsonLine = EventAM::toJsonLine,
                fromJsonLine = EventAM.Companion::fromJsonLine,
            ),
        )

        // Retry pending events and send SDK init event
        eventTracker.retryPendingEvents()
        // For both trackers, retries of events left from earlier sessions are issued before the
        // new init events.
        telemetryTracker.retryPendingEvents()
        eventTracker.trackSdkInit()
        telemetryTracker.sendInitEvent()

        // Register SDK Crash Handler and send pending crash
        val crashTracker = CrashTracker.create(
            context = context,
            accountId = config.accountId,
            eventTracker = eventTracker,
            payloadBuilder = payloadBuilder,
        )
        
        // Create SdkCrashTelemetryTracker for crash reporting
        val sdkCrashTelemetryTracker = CrashTelemetryTracker.create(
            context,
            deviceInformation,
            config.configTelemetryPayload,
            config.sdkCrashEndpointUrl,
            TelemetryHttpSender(context, sdkKey),
            trustedClock,
        )
        
        // Crash reporting combines the event-based crash tracker with the crash telemetry tracker.
        val crashReportingService = CrashReportingService(crashTracker, sdkCrashTelemetryTracker)
        // The handler is registered before any pending crash is sent; this registration is not
        // undone on the adapter-failure path below.
        crashReportingService.registerSdkCrashHandler()
        crashReportingService.sendPendingCrash()

        // Initialize and attach MetricsTracker to MetricsCollector
        val metricsTracker = MetricsTracker(
            accountId = config.accountId,
            metricsConfig = config.metrics,
            payloadBuilder = payloadBuilder,
            bulkApi = bulkApi,
        )
        val metricsCollector = MetricsCollector.instance
        // Both metric paths go through process-wide singletons. Here the bulk-API tracker is
        // attached, and once MetricsTracker2 is built, TelemetryMetricsCollector drains its
        // pending entries into it.
        metricsCollector.attachTracker(metricsTracker)

        // Initialize MetricsTracker2 for metrics telemetry
        val telemetryMetricsTracker = MetricsTracker2(
            deviceInformation,
            config.configTelemetryPayload,
            config.sdkMetricsEndpointUrl,
            EventPoster(context, sdkKey),
            config.telemetryMetricsConfig,
            trustedClock,
        )
        
        // Register MetricsTracker2 with the telemetry metrics registry
        TelemetryMetricsCollector.getInstance().drainPendingTo(telemetryMetricsTracker)

        // Set up remote logging
        val remoteLogEndpoint = config.sdkLogEndpointUrl
        // Remote logging is set up only when both remoteLogConfig and sdkLogEndpointUrl are
        // non-null; if either is null the step is skipped without a log message.
        if (config.remoteLogConfig != null && remoteLogEndpoint != null) {
            val remoteLogTelemetry = RemoteLogTelemetryTracker(
                deviceInformation,
                config.configTelemetryPayload,
                remoteLogEndpoint,
                TelemetryPoster(context, sdkKey),
                config.telemetryLogsConfig,
                trustedClock,
            )
            val remoteLogHandler = RemoteLogHandler(config.remoteLogConfig, remoteLogTelemetry)
            // The handler is added to the global Logger; it is removed again by the clearHandlers
            // calls on the adapter-failure path and at the start of the next initialization.
            Logger.addHandler(remoteLogHandler)
        }

        // Initialize WinLossTracker
        val winLossTracker = WinLossTracker.create(
            appContext = context,
            sdkKey = sdkKey,
            endpointUrl = config.winLossEndpointUrl,
            payloadConfig = config.winLossNotificationPayloadConfig,
            trackingFieldsResolver = trackingFieldsResolver,
            pendingEvents = JsonLineStore(
                file = File(context.filesDir, "cloudx_pending_winloss.jsonl"),
                toJsonLine = { it },
                fromJsonLine = { it }
            )
        )
        // The win/loss store uses identity conversions, so each pending line is written and read
        // back as the same string.
        winLossTracker.sendPendingEvents()

        // Delete the legacy "cloudx" database
        val oldDbPath = context.getDatabasePath("cloudx")
        // The -shm, -wal and -journal side files are deleted only when the main database file
        // exists, and the results of all four deletes are ignored.
        if (oldDbPath.exists()) {
            oldDbPath.delete()
            // Also delete WAL/SHM/journal files
            File(oldDbPath.path + "-shm").delete()
            File(oldDbPath.path + "-wal").delete()
            File(oldDbPath.path + "-journal").delete()
        }

        // Set up privacy manager
        val privacyManager = PrivacyForwarder(
            context = context,
            telemetry = telemetryMetricsTracker,
        )
        // The forwarder starts listening first and then pushes the current privacy state once; it
        // reports through the telemetry metrics tracker.
        privacyManager.startListening()
        privacyManager.pushPrivacy()

        // Initialize Networks
        val initialization = dependencies.initialize(
            context = context,
            entries = config.bidders,
            tracker = eventTracker,
            telemetry = telemetryTracker,
            metricsTracker = metricsTracker,
            metrics2 = telemetryMetricsTracker,
            isTest = testMode,
        )

        // If there was error, stop Privacy and other components.
        if (initialization is Result.Failure) {
            // On adapter failure, only privacy listening and the logger handlers are undone before
            // the failure is returned as is. The trackers, crash handler and singleton attachments
            // set up earlier stay in place.
            privacyManager.stopListening()
            Logger.clearHandlers()
            return initialization
        }
        // The initialization data supplies adapterClasses to BidClient and is passed to every ad
        // factory as adapterMetadata.
        val initializationData = (initialization as Result.Success).value

        // Build ILRD tracker if enabled
        // ILRD = Impression Level Revenue Data
        val ilrdEndpointUrl = config.ilrdEndpointUrl
        // ILRD tracking is built only when ilrdEndpointUrl is set; otherwise CXSdkContext receives
        // null.
        val ilrdTracker = if (ilrdEndpointUrl != null) {
            logger.log("ILRD tracking enabled: $ilrdEndpointUrl")
            
            // Create AppLovinILRDProvider with the account name
            val applovinProvider = AppLovinIlrdProvider(context, config.accountName)

            // The parser map is keyed by the AppLovin platform's enum name and has just this one
            // entry, so IlrdService gets only the AppLovin provider.
            val platformParsers = mapOf(
                IlrdProvider.Platform.AppLovin.name to applovinProvider
            )

            val ilrdService = IlrdService(platformParsers)
            
            // The sender posts to the ILRD endpoint with sdkKey, using the network client obtained
            // from the HttpClientFactory singleton.
            val ilrdJsonSender = HttpIlrdEventSender(
                sdkKey,
                ilrdEndpointUrl,
                HttpClientFactory.INSTANCE.getNetworkClient(context)
            )
            
            // AdLoader.events is passed in as the event source the tracker consumes, together with
            // the account, the session and the version string.
            IlrdTracker(
                config.accountId,
                config.sessionId,
                "3.2.0",
                ilrdService,
                ilrdJsonSender,
                AdLoader.events
            )
        } else {
            null
        }

        // Create BidRequester
        val bidRequester = BidClient(
            context = context,
            sessionMetricsTracker = sessionMetricsTracker,
            adapters = initializationData.adapterClasses,
            geoInfo = geoInfo,
            privacyService = privacyManager2,
            sessionId = config.sessionId,
            pluginVersion = appKey,
            testMode = testMode,
        )

        // Build ad manager factories for all ad types
        val factories = createAdManagerFactories(
            context = context,
            placementId = sdkKey,
            config = config,
            adapterMetadata = initializationData,
            sessionMetricsTracker = sessionMetricsTracker,
            metricsTracker = metricsTracker,
            eventTracker = eventTracker,
            winLossTracker = winLossTracker,
            telemetryTracker = telemetryTracker,
            telemetryMetricsTracker = telemetryMetricsTracker,
            trackingFieldsResolver = trackingFieldsResolver,
            bidRequester = bidRequester,
        )

        // Return the initialized SDK components
        return success(
            CXSdkContext(
                config,
                metricsTracker,
                factories.banner,
                factories.interstitial,
                factories.rewarded,
                factories.native,
                eventTracker,
                telemetryTracker,
                telemetryMetricsTracker,
                privacyManager,
                ilrdTracker,
            )
        )
    }

    /**
     * Main initialization entry point - delegates to initializeSdk with the application context
     * and its default providers
     */
    suspend fun initialize(
        context: Context,
        sdkKey: String,
        appKey: String
    ): Result<CXSdkContext> {
        // Switching to the application context means the long-lived objects and singletons built
        // during setup keep that context rather than the one the caller passed.
        val appContext = context.applicationContext
        // initializeSdk takes the device and app-info providers as parameters; this entry point
        // supplies the defaults built from the application context.
        return initializeSdk(
            context = appContext,
            deviceInfo = DeviceInfo2.get(appContext),
            deviceInfoProvider = AppInfoProvider.get(appContext),
            sdkKey = sdkKey,
            appKey = appKey,
        )
    }
}
