package io.cloudx.adapter.inmobi

import android.content.Context
import android.os.Bundle
import androidx.annotation.Keep
import com.inmobi.sdk.InMobiSdk
import io.cloudx.sdk.AdErrors
import io.cloudx.sdk.ErrorCode
import io.cloudx.sdk.adapter.AdapterInitializer
import io.cloudx.sdk.adapter.InitCallback
import io.cloudx.sdk.adapter.InitRequest

/**
 * Initializer for the InMobi Ads SDK.
 *
 * Handles SDK initialization and caching of the partner name.
 * This object is annotated with `@Keep` to prevent obfuscation or removal by ProGuard/R8.
 */
@Keep
object Initializer : AdapterInitializer {

    /**
     * Cached partner name extracted from initialization extras.
     */
    @Volatile
    var partnerName: String? = null
        private set

    /**
     * Initializes the InMobi Ads SDK.
     *
     * Caches the partner name, validates the account ID, sets log level (debug in test mode),
     * and logs placement IDs. If already initialized, returns early.
     *
     * @param params The [InitRequest] containing context, init extras, test mode flag, logger, and callback.
     */
    override fun initialize(params: InitRequest) {
        val initCallback: InitCallback = params.initCallback
        val logger = params.logger
        val context: Context = params.context
        val extras: Bundle = params.initExtras
        val isTestMode: Boolean = params.isTestMode

        // Cache partner name
        partnerName = InMobiUtils.getPartner(extras)

        // Check if already initialized
        if (InMobiSdk.isSDKInitialized()) {
            // The partner name is cached before this check, so a repeated initialize still
            // refreshes it. The callback then fires at once, without checking the account ID or
            // calling init again.
            logger.info("InMobi SDK already initialized")
            initCallback.onInitialized()
            return
        }

        val accountId = InMobiUtils.getAccountId(extras)
        // Checked only on first initialization. A missing or blank ID fails with invalidConfig and
        // leaves the SDK uninitialized.
        if (accountId.isNullOrEmpty()) {
            logger.error("InMobi account ID is null or empty")
            initCallback.onInitFailed(
                AdErrors.createWithDescription(
                    ErrorCode.Companion.adapterInvalidConfiguration,
                    "InMobi account ID is null or empty", null
                )
            )
            return
        }

        val placementIds = InMobiUtils.getPlacementIds(extras)

        logger.info("Initializing InMobi SDK with account id: $accountId")
        logger.info("Partner name (tp): ${partnerName ?: "nil"}")
        // Placement IDs are only logged; nothing in initialization uses them.
        logger.info("Placement IDs: ${placementIds ?: "nil"}")

        // Set log level - debug in test mode, error otherwise
        InMobiSdk.setLogLevel(
            if (isTestMode) InMobiSdk.LogLevel.DEBUG else InMobiSdk.LogLevel.ERROR
        )

        // Initialize SDK with callback
        InMobiSdk.init(
            context.applicationContext,
            accountId,
            null,
            SdkInitListener(logger, initCallback)
        )
    }
}
