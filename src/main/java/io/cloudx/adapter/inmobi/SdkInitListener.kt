package io.cloudx.adapter.inmobi

import com.inmobi.sdk.InMobiSdk
import com.inmobi.sdk.SdkInitializationListener
import io.cloudx.sdk.AdErrors
import io.cloudx.sdk.ErrorCode
import io.cloudx.sdk.Logger
import io.cloudx.sdk.adapter.InitCallback

/**
 * Initialization listener for the InMobi Ads SDK.
 *
 * Handles SDK initialization success or failure and notifies the provided [InitCallback].
 *
 * @property logger Logger instance for structured logging.
 * @property callback Callback to notify of initialization result.
 */
internal class SdkInitListener(
    private val logger: Logger,
    private val callback: InitCallback,
) : SdkInitializationListener {

    /**
     * Called when SDK initialization completes.
     *
     * Notifies the callback of success or failure based on the error parameter.
     *
     * @param error The error encountered during initialization, or null if successful.
     */
    override fun onInitializationComplete(error: Error?) {
        // A null error is the only success path. Any non-null Error becomes initFailed, so each
        // completion produces exactly one of the two results. The detail is null when the Error
        // has no message.
        if (null == error) {
            logger.info("InMobi SDK v${InMobiSdk.getVersion()} initialized successfully")
            callback.onInitialized()
        } else {
            logger.error("InMobi SDK failed to initialize: ${error.message}")
            callback.onInitFailed(
                AdErrors.createWithDescription(
                    ErrorCode.Companion.adapterInitializationError,
                    error.message, null
                )
            )
        }
    }
}
