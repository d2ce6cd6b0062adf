/*
 * Starts the Unity Ads SDK for the mediation SDK and uses two atomic flags to guard against
 * repeated or overlapping starts. A call after a success reports success at once. A call made
 * while a start is running is rejected. A missing game ID fails before anything starts. Otherwise
 * Unity is initialized with test mode and mediation info, and its completion callback updates both
 * flags before reporting to the caller.
 */
package io.cloudx.adapter.unityads

import androidx.annotation.Keep
import com.unity3d.ads.InitializationConfiguration
import com.unity3d.ads.MediationInfo
import com.unity3d.ads.UnityAds
import io.cloudx.sdk.ErrorCode
import io.cloudx.sdk.adapter.AdapterInitializer
import io.cloudx.sdk.adapter.InitRequest
import io.cloudx.sdk.AdErrors
import java.util.concurrent.atomic.AtomicBoolean

@Keep
object Initializer : AdapterInitializer {

    /**
     * Becomes true only after Unity reports success, so later calls go straight to onInitialized.
     * A failed start sets it back to false.
     */
    private val initialized = AtomicBoolean(false)
    /**
     * Stays true from the compare-and-set until the game ID check fails or Unity's callback runs.
     */
    private val initializing = AtomicBoolean(false)

    override fun initialize(params: InitRequest) {
        val callback = params.initCallback
        val logger = params.logger
        val extras = params.initExtras
        val testMode = params.isTestMode

        if (initialized.get()) {
            logger.info("Unity Ads SDK already initialized")
            callback.onInitialized()
            return
        }
        // Only one caller can claim the start this way. A second caller gets a failure rather than
        // waiting for the first result.
        if (!initializing.compareAndSet(false, true)) {
            logger.info("Unity Ads SDK initialization already in progress")
            callback.onInitFailed(
                AdErrors.createWithDescription(ErrorCode.Companion.adapterInitializationError,
                    "Unity Ads SDK initialization already in progress", null
                )
            )
            return
        }

        val gameId = extras.getGameId()
        if (gameId.isNullOrEmpty()) {
            // The flag must be released here, or every later call would be rejected as already in
            // progress.
            initializing.set(false)
            logger.warn("Unity Ads game ID is null or empty")
            callback.onInitFailed(
                AdErrors.createWithDescription(ErrorCode.Companion.adapterInvalidConfiguration,
                    "Unity Ads game ID is null or empty", null
                )
            )
            return
        }

        logger.info("Initializing Unity Ads SDK with game id: $gameId")
        val mediationInfo = MediationInfo("cloudx", params.sdkVersion, "3.2.0")
        val initConfiguration = InitializationConfiguration.Builder(gameId)
            .withTestMode(testMode)
            .withMediationInfo(mediationInfo)
            .build()

        // In both branches the flags are set before the callback, so a caller reacting to the
        // result and calling again sees the final state.
        UnityAds.initialize(initConfiguration) { error ->
            if (error == null) {
                logger.info(
                    "Unity Ads SDK v${UnityAds.getVersion()} initialized successfully"
                )
                initialized.set(true)
                initializing.set(false)
                callback.onInitialized()
            } else {
                val message = error.message
                logger.warn("Unity Ads SDK failed to initialize: $message")
                initialized.set(false)
                initializing.set(false)
                callback.onInitFailed(
                    AdErrors.createWithDescription(ErrorCode.Companion.adapterInitializationError,
                        message, null
                    )
                )
            }
        }
    }
}
