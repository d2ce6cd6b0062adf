/*
 * Initializes the configured ad network adapters. An adapter filter runs first and returns the
 * initialization data, including a map from each network to its adapter initializer. Every
 * configured network that has an initializer is then started at the same time in one coroutine
 * scope, each under its own optional timeout. Each adapter's callback-based init is turned into a
 * suspending Result and runs on the main or IO context, as the adapter's thread requirement asks.
 * Each outcome (success, failure, timeout or thrown exception) is sent to both metrics trackers
 * with its duration, and the whole batch is recorded as one AdapterInitAll event.
 */
package io.cloudx.sdk.internal.initialization

import android.content.Context
import android.os.Bundle
import io.cloudx.sdk.AdError
import io.cloudx.sdk.AdErrors
import io.cloudx.sdk.ErrorCode
import io.cloudx.sdk.adapter.AdapterInitializer
import io.cloudx.sdk.adapter.InitCallback
import io.cloudx.sdk.adapter.ThreadRequirement
import io.cloudx.sdk.internal.AdNetwork
import io.cloudx.sdk.internal.Logger
import io.cloudx.sdk.internal.adapter.AdapterFactory
import io.cloudx.sdk.internal.config.Config
import io.cloudx.sdk.internal.telemetry.EventTelemetryTracker
import io.cloudx.sdk.internal.telemetry.MetricsTracker2
import io.cloudx.sdk.internal.telemetry.TelemetryErrorMapper
import io.cloudx.sdk.internal.telemetry.TelemetryEvent
import io.cloudx.sdk.internal.tracker.EventTracker
import io.cloudx.sdk.internal.tracker.metrics.MetricsData
import io.cloudx.sdk.internal.tracker.metrics.MetricsTracker
import io.cloudx.sdk.internal.tracker.metrics.MetricsType
import io.cloudx.sdk.internal.util.Result
import kotlin.coroutines.resume
import kotlin.time.TimeSource
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeoutOrNull
import io.cloudx.sdk.internal.util.withIoContext
import io.cloudx.sdk.internal.util.withMainContext
import io.cloudx.sdk.internal.util.success
import io.cloudx.sdk.internal.util.failureWithMessage

/**
 * Initializes ad network adapters.
 *
 * Handles adapter filtering, timeout management, and initialization error tracking.
 */
internal class AdapterInitializerService(
    private val adapterFilter: AdapterFilter = AdapterFilter(),
) {

    private val logger = Logger.buildTagOnly("AdapterInitializerService")

    /**
     * Initializes all adapters for the configured networks.
     */
    suspend fun initialize(
        context: Context,
        entries: Map<AdNetwork, Config.Bidder>,
        tracker: EventTracker,
        telemetry: EventTelemetryTracker,
        metricsTracker: MetricsTracker,
        metrics2: MetricsTracker2,
        isTest: Boolean,
    ): Result<InitializationData> {
        // The filter runs on the IO context and sees only the network keys from the config, not
        // the bidder settings.
        val filterResult = withIoContext {
            adapterFilter.filter(
                configNetworks = entries.keys,
                metrics2 = metrics2
            )
        }
        // A Failure from the filter is returned unchanged and no adapter is started, so getOrThrow
        // only ever unwraps a success here.
        val initData = when (filterResult) {
            is Result.Failure -> return filterResult
            else -> filterResult.getOrThrow()
        }
        // Keys of this map are the networks that have an initializer, and they can include
        // networks missing from entries. The count below uses only the keys also in entries. For
        // example, three initializers and a config listing two of them plus one other network
        // gives 2, which matches the number of coroutines started below.
        val adaptersMap = initData.networkSdkVersions

        // Calculate actual number of adapters being initialized
        val actualAdapterCount = adaptersMap.keys.count { it in entries }
        // The mark is taken after filtering, so AdapterInitAll measures only the concurrent
        // adapter phase. That phase ends when the slowest adapter finishes or times out.
        val mark = TimeSource.Monotonic.markNow()

        // Initialize all adapters
        initializeAllAdapters(
            context, entries, initData, tracker, telemetry, metricsTracker, metrics2, isTest,
        )

        // Track AdapterInitAll
        metrics2.track(
            TelemetryEvent.AdapterInitAll(
                duration = mark.elapsedNow().inWholeMilliseconds,
                adapterCount = actualAdapterCount,
            ),
        )

        // The filter's data is returned whatever the individual adapters did, because their
        // failures are only logged and tracked.
        return success(initData)
    }

    /**
     * Starts one async child per configured network that has an initializer and suspends until all
     * of them finish.
     */
    private suspend fun initializeAllAdapters(
        context: Context,
        entries: Map<AdNetwork, Config.Bidder>,
        initData: InitializationData,
        tracker: EventTracker,
        telemetry: EventTelemetryTracker,
        metricsTracker: MetricsTracker,
        metrics2: MetricsTracker2,
        isTest: Boolean,
    ) {
        val adaptersMap = initData.networkSdkVersions
        // coroutineScope returns only after every child completes, and awaitAll fails on the first
        // child that throws, which cancels the remaining children.
        coroutineScope {
            entries
                .map { (adNetwork, config) ->
                    val adapter = adaptersMap[adNetwork]
                    // A network with no initializer produces null, which filterNotNull drops. No
                    // AdapterInit metric is recorded for it.
                    if (adapter == null) {
                        logger.warn("No initializer found for $adNetwork")
                        null
                    } else {
                        async {
                            // Each adapter has its own mark, so its duration includes the time
                            // spent switching threads as well as the SDK's own init time.
                            val mark = TimeSource.Monotonic.markNow()
                            try {
                                // Get timeout from config, default to no timeout if not specified
                                val timeoutMillis = config.initTimeoutMs ?: Long.MAX_VALUE

                                // config.initTimeoutMs is the per-adapter timeout in
                                // milliseconds; when it is null, Long.MAX_VALUE means no practical
                                // limit. initializeAdapter always returns a Result, so a null here
                                // can only mean the timeout expired, and it becomes a timeout
                                // failure.
                                val result = withTimeoutOrNull(timeoutMillis) {
                                    // When the timeout fires, the suspended call is cancelled, and
                                    // any later callback from the adapter is ignored by the
                                    // isActive guards below.
                                    initializeAdapter(
                                        adapter = adapter,
                                        context = context,
                                        bundle = config.initData,
                                        isTest = isTest,
                                        network = adNetwork,
                                    )
                                } ?: failureWithMessage(
                                    code = ErrorCode.timeout(),
                                    message = "Adapter initialization timed out after ${timeoutMillis}ms"
                                )

                                // For a timeout, this duration is about equal to timeoutMillis.
                                val durationMs = mark.elapsedNow().inWholeMilliseconds
                                val error = result.errorOrNull()
                                error?.let {
                                    logger.error("Failed to initialize adapter for $adNetwork: ${it.detail}")
                                }
                                trackInitResult(metricsTracker, metrics2, adNetwork, durationMs, error)
                            } catch (e: CancellationException) {
                                // Don't catch cancellation
                                throw e
                            } catch (e: Exception) {
                                // This catches exceptions thrown synchronously while building the
                                // request or calling adapter.initialize. Each one is sent to the
                                // event tracker and to telemetry, then recorded as an internal
                                // AdError.
                                val durationMs = mark.elapsedNow().inWholeMilliseconds
                                logger.debug("Failed to initialize adapter for $adNetwork", e)
                                tracker.trackError(
                                    "Adapter initialization failed: $adNetwork",
                                    e.message ?: "",
                                )
                                // Track telemetry error
                                telemetry.sendError(
                                    "Adapter initialization failed: $adNetwork",
                                    e.stackTraceToString(),
                                )
                                // Track failed AdapterInit event AFTER recovering from exception
                                trackInitResult(
                                    metricsTracker, metrics2, adNetwork, durationMs,
                                    AdErrors.createInternal(e),
                                )
                            }
                        }
                    }
                }
                .filterNotNull()
                .awaitAll()
        }
    }

    /**
     * Sends one adapter init outcome to both trackers. A null error means the adapter succeeded.
     */
    private fun trackInitResult(
        metricsTracker: MetricsTracker,
        metrics2: MetricsTracker2,
        adNetwork: AdNetwork,
        durationMs: Long,
        error: AdError?,
    ) {
        val data = MetricsData()
            .durationMs(durationMs)
            .adNetwork(adNetwork)
        // The error is attached only when present, so a success record carries just the duration
        // and the network.
        if (error != null) data.error(error)
        metricsTracker.trackNetworkCall(MetricsType.Network.AdapterInit, data)
        // The second tracker gets the network's display name and a telemetry form of the error, or
        // null on success.
        metrics2.track(
            TelemetryEvent.AdapterInit(
                adNetwork = adNetwork.displayName,
                duration = durationMs,
                error = error?.let(TelemetryErrorMapper::toTelemetryError),
            ),
        )
    }

    /**
     * Initializes a single adapter.
     */
    private suspend fun initializeAdapter(
        adapter: AdapterInitializer,
        context: Context,
        bundle: Bundle,
        isTest: Boolean,
        network: AdNetwork,
    ): Result<Unit> = when (adapter.initThreadRequirement) {
        // Adapters that require the main thread are switched to the main context, and background
        // ones to the IO context. Any other requirement runs on the caller's context.
        ThreadRequirement.Companion.main -> withMainContext {
            initializeAdapterInternal(adapter, context, bundle, isTest, network)
        }
        ThreadRequirement.Companion.background -> withIoContext {
            initializeAdapterInternal(adapter, context, bundle, isTest, network)
        }
        else -> initializeAdapterInternal(
            adapter, context, bundle, isTest, network,
        )
    }

    /**
     * Turns the adapter's callback into a suspending Result. The coroutine resumes with success on
     * onInitialized, or with the adapter's own AdError on onInitFailed.
     */
    private suspend fun initializeAdapterInternal(
        adapter: AdapterInitializer,
        context: Context,
        bundle: Bundle,
        isTest: Boolean,
        network: AdNetwork,
    ): Result<Unit> = suspendCancellableCoroutine { cont ->
        adapter.initialize(
            AdapterFactory.Instance.createInitRequest(
                context,
                bundle,
                isTest,
                object : InitCallback {
                    override fun onInitialized() {
                        // isActive is false once the continuation is cancelled or has already
                        // resumed. A callback after a timeout, or a second callback, is therefore
                        // ignored instead of resuming twice.
                        if (cont.isActive) {
                            cont.resume(success(Unit))
                        }
                    }

                    // The adapter's error is passed through unchanged, so its detail is what the
                    // caller logs.
                    override fun onInitFailed(error: AdError) {
                        if (cont.isActive) {
                            cont.resume(Result.Failure(error))
                        }
                    }
                },
                "${network}AdapterInitializer",
            )
        )
    }
}
