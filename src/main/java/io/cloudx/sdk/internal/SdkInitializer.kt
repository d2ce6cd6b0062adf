package io.cloudx.sdk.internal

import android.content.Context
import io.cloudx.sdk.AdErrors
import io.cloudx.sdk.ErrorCode
import io.cloudx.sdk.InitListener
import io.cloudx.sdk.KeyValue
import io.cloudx.sdk.internal.initialization.InitializationService
import io.cloudx.sdk.internal.initialization.InitializationState
import io.cloudx.sdk.internal.telemetry.TelemetryEvent
import io.cloudx.sdk.internal.telemetry.TelemetryMetricsCollector
import io.cloudx.sdk.internal.tracker.metrics.MetricsCollector
import io.cloudx.sdk.internal.tracker.metrics.MetricsData
import io.cloudx.sdk.internal.tracker.metrics.MetricsType
import io.cloudx.sdk.internal.util.CoroutineScopes
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import kotlin.time.TimeSource
import kotlin.time.TimedValue

/**
 * Thread-safe SDK initializer with state management and result caching.
 */
internal class SdkInitializer(
	private val scope: CoroutineScope = CoroutineScopes.createScope(Tag),
	private val params: InitializationService = InitializationService(),
	private val metricsCollector: MetricsCollector = MetricsCollector.instance,
	private val telemetry: TelemetryMetricsCollector = TelemetryMetricsCollector.getInstance(),
	private val dispatcher: CoroutineDispatcher = CoroutineScopes.defaultDispatcher(),
) {
	private val logger = Logger.instance.buildTagOnly(Tag)
	private val mutex = Mutex()

	// Generation counter incremented on every initialization attempt.
	// A call to initialize() captures the generation before starting async work; if the
	// generation has changed by the time the work completes, the result is discarded.
	private var generation = 0L

	/**
	 * Backing state for SDK initialization with private mutability.
	 */
	private val stateFlow = MutableStateFlow<InitializationState>(InitializationState.InitializationNotStarted)

	/**
	 * Current state of SDK initialization as a read-only [StateFlow].
	 *
	 * Use this to observe initialization state changes or to get current value:
	 * ```
	 * val currentState = initializer.state.value
	 * initializer.state.collect { state -> ... }
	 * ```
	 */
	val state: StateFlow<InitializationState> = stateFlow.asStateFlow()

	/**
	 * Gets the [CXSdkContext] if initialization has completed successfully.
	 *
	 * @return [CXSdkContext] instance, or `null` if not initialized or initializing
	 */
	val currentContext: CXSdkContext?
		get() = state.value.let { (it as? InitializationState.InitializationReady)?.sdkContext }

	/**
	 * Initializes the SDK with the given context and app key.
	 *
	 * Multiple concurrent calls are coalesced - only the first call triggers initialization,
	 * subsequent calls receive the cached result via listener.
	 *
	 * If initialization fails, the state transitions to [InitializationState.InitializationNotStarted],
	 * allowing retry. If cancelled, the state also transitions to [InitializationState.InitializationNotStarted].
	 *
	 * @param applicationContext Context whose application context is used for initialization
	 * @param key App key containing key type and value
	 * @param listener Optional listener for initialization result
	 */
	fun initialize(
		applicationContext: Context,
		key: KeyValue,
		listener: InitListener?,
	) {
		scope.launch {
			// performInit runs entirely under this lock, so concurrent calls run one at a time. A
			// call queued behind a successful run sees Ready and gets success without initializing
			// again.
			mutex.withLock {
				when (val state = state.value) {
					is InitializationState.InitializationReady -> {
						listener?.onInitSucceeded(NoOpLogSink.Instance)
					}

					// Every non-stale path in performInit replaces InProgress before the lock is
					// released, so a waiting caller is not expected to observe it here.
					InitializationState.InitializationInProgress -> {
						logger.error("Unexpected Initializing state inside mutex")
						listener?.onInitFailed(AdErrors.create(ErrorCode.internalError()))
					}

					// The application context is passed on so initialization never holds a
					// reference to an Activity.
					InitializationState.InitializationNotStarted -> {
						// State is NotStarted or Failed - can start/retry initialization
						performInit(applicationContext.applicationContext, key, listener)
					}
				}
			}
		}
	}

	/**
	 * Runs the initialization. Called within mutex lock.
	 */
	private suspend fun performInit(
		applicationContext: Context,
		key: KeyValue,
		listener: InitListener?,
	) {
		// Returns before the generation is bumped and before any state change, so the state stays
		// NotStarted and a later call with a valid key can still proceed.
		if (key.key.isBlank()) {
			logger.warn("App key is blank or empty")
			listener?.onInitFailed(AdErrors.create(ErrorCode.invalidAppKey()))
			return
		}

		// Generation counter pattern:
		// 1. Increment the generation and capture it when starting initialization
		// 2. If the generation changes while the work runs, discard the result
		val generation = ++generation

		stateFlow.value = InitializationState.InitializationInProgress

		try {
			val (result, duration) = withContext(dispatcher) {
				// The mark is taken after switching dispatchers, so the duration covers only
				// params.initialize. For example, 1.9 ms becomes durationMs 1, because
				// inWholeMilliseconds truncates.
				val start = TimeSource.Monotonic.markNow()
				val result = params.initialize(
					context = applicationContext,
					sdkKey = key.key,
					appKey = key.value.orEmpty(),
				)
				val duration = start.elapsedNow()
				TimedValue(result, duration)
			}
			val durationMs = duration.inWholeMilliseconds

			when (result) {
				is io.cloudx.sdk.internal.util.Result.Success -> {
					// Check if generation changed while we were initializing
					if (generation != this.generation) {
						logger.info("Discarding stale initialization success (generation $generation, current ${this.generation})")
						return
					}

					logger.info("CloudX SDK initialization succeeded in ${durationMs}ms")
					val context = result.value
					// The state is set before tracking and the listener, so currentContext is
					// already non-null when onInitSucceeded runs.
					stateFlow.value = InitializationState.InitializationReady(context)

					context.metricsTracker.trackMethodCall(
						type = MetricsType.Method.SdkInitMethod,
						data = MetricsData().durationMs(durationMs),
					)

					context.metricsTelemetryTracker.track(event = TelemetryEvent.SdkInit(durationMs))

					listener?.onInitSucceeded(NoOpLogSink.Instance)
				}

				is io.cloudx.sdk.internal.util.Result.Failure -> {
					// Check if generation changed while we were initializing
					if (generation != this.generation) {
						logger.info("Discarding stale initialization failure (generation $generation, current ${this.generation})")
						return
					}

					val error = result.error
					logger.debug("CloudX SDK initialization failed: ${error.detail}", error.cause)
					// Resetting to NotStarted rather than keeping a failed state lets the next
					// initialize() call retry.
					stateFlow.value = InitializationState.InitializationNotStarted
					listener?.onInitFailed(error)
				}
			}
		} catch (e: kotlinx.coroutines.CancellationException) {
			// If cancelled, reset state only if no newer initialization has started,
			// allowing retry after this initialize() call was cancelled.
			if (generation == this.generation) {
				stateFlow.value = InitializationState.InitializationNotStarted
			}
			// Rethrowing keeps cancellation propagating to the scope; swallowing it here would end
			// the coroutine as if it had completed normally.
			throw e // Re-throw to properly handle cancellation
		} catch (e: Exception) {
			// Check if generation changed while we were initializing
			if (generation != this.generation) {
				logger.info("Discarding stale initialization exception (generation $generation, current ${this.generation})")
				return
			}

			logger.debug("CloudX SDK initialization failed: ${e.message}", e)
			stateFlow.value = InitializationState.InitializationNotStarted
			// Map unexpected exceptions to an SDK error via AdErrors.createInternal()
			listener?.onInitFailed(AdErrors.createInternal(e))
		}
	}

	companion object {
		private val Tag = "CXSdk"

		/**
		 * Kotlin's default lazy is synchronized, so concurrent first calls create one instance.
		 */
		private val lazyInstance = lazy { createDefault() }

		/**
		 * Gets the singleton instance of [SdkInitializer].
		 * Thread-safe lazy initialization.
		 */
		fun getInstance(): SdkInitializer = lazyInstance.value

		/**
		 * Gets the singleton instance only if it has been initialized.
		 *
		 * @return [SdkInitializer] instance if it exists, `null` otherwise
		 */
		fun getInstanceOrNull(): SdkInitializer? {
			// Checking isInitialized avoids creating the singleton as a side effect of this
			// lookup.
			return if (lazyInstance.isInitialized()) {
				lazyInstance.value
			} else {
				null
			}
		}

		private fun createDefault() = SdkInitializer()
	}
}
