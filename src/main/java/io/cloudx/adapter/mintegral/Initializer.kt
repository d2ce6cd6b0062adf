/*
 * Initializes the Mintegral SDK from the app ID and app key in the init extras. If the state check
 * shows the SDK is already up, it reports success at once; missing credentials fail fast with
 * adapterInvalidConfiguration. Otherwise it sets the debug flag and applies a channel code through
 * reflection. It then starts the SDK's asynchronous init, whose listener reports success or
 * failure and sets initialized on success.
 */
package io.cloudx.adapter.mintegral

import androidx.annotation.Keep
import com.mbridge.msdk.MBridgeConstans
import com.mbridge.msdk.foundation.same.net.Aa
import com.mbridge.msdk.out.MBridgeSDKFactory
import com.mbridge.msdk.out.SDKInitStatusListener
import io.cloudx.sdk.AdErrors
import io.cloudx.sdk.ErrorCode
import io.cloudx.sdk.Logger
import io.cloudx.sdk.adapter.AdapterInitializer
import io.cloudx.sdk.adapter.InitRequest
import java.util.concurrent.atomic.AtomicBoolean

@Keep
internal object Initializer : AdapterInitializer {

    /**
     * Set to true only in the success callback; it starts false and is never reset in this code.
     */
    val initialized = AtomicBoolean(false)

    /**
     * Sets the channel code via reflection.
     *
     * Note: We use reflection here because Mintegral's internal class (Aa.b)
     * is not part of their public API.
     * The obfuscated class/method names (Aa.b) may change between SDK versions.
     */
    private fun setChannelCode(logger: Logger) {
        // The value is passed unchanged to Aa.b and is not interpreted here.
        var oba = "Y+H6DFttYrPQYcIAicKwJQKQYrN="
        try {
            // Reads a static field of Aa before the reflective lookup
            Aa.b
            val cls = com.mbridge.msdk.foundation.same.net.Aa::class.java
            // Looks up b(String) by name and invokes it with a null receiver, which only works for
            // a static method; the accessibility flag allows the call even if the method isn't
            // public.
            val method = cls.getDeclaredMethod("b", String::class.java)
            method.isAccessible = true
            method.invoke(null, oba)
            logger.debug("Channel code set successfully")
        } catch (e: Throwable) {
            logger.warn("Failed to set channel code: ${e.message}")
        }
    }

    override fun initialize(params: InitRequest) {
        val initCallback = params.initCallback
        val logger = params.logger
        val context = params.context
        val initExtras = params.initExtras
        val sdkTestMode = params.isTestMode

        // Repeat calls after success report onInitialized at once without running init again.
        if (MintegralSdkState.isSdkInitialized()) {
            logger.debug("Mintegral SDK already initialized")
            initCallback.onInitialized()
            return
        }

        val appId = MintegralHelper.getAppId(initExtras)
        val appKey = MintegralHelper.getAppKey(initExtras)

        if (appId.isNullOrEmpty()) {
            logger.error("Mintegral appId is null or empty")
            initCallback.onInitFailed(
                AdErrors.createWithDescription(ErrorCode.Companion.adapterInvalidConfiguration, "Mintegral appId is null or empty", null)
            )
            return
        }

        if (appKey.isNullOrEmpty()) {
            logger.error("Mintegral appKey is null or empty")
            initCallback.onInitFailed(
                AdErrors.createWithDescription(ErrorCode.Companion.adapterInvalidConfiguration, "Mintegral appKey is null or empty", null)
            )
            return
        }

        // Set test mode before initialization
        MBridgeConstans.DEBUG = sdkTestMode

        // Runs before the SDK init call so the channel code is already applied when init starts.
        setChannelCode(logger)

        val mBridgeSDK = MBridgeSDKFactory.getMBridgeSDK()
        logger.debug("Initializing Mintegral SDK v${MetadataProvider.getNetworkSdkVersion()} with appId: $appId, testMode: $sdkTestMode")

        // Init completes asynchronously, and initialize returns before either listener method
        // runs.
        mBridgeSDK.init(mBridgeSDK.getMBConfigurationMap(appId, appKey),
            context.applicationContext,
            object : SDKInitStatusListener {
                override fun onInitFail(errMsg: String?) {
                    val message = errMsg ?: "Unknown initialization error"
                    logger.error("Mintegral SDK failed to initialize: $message")
                    initCallback.onInitFailed(AdErrors.createWithDescription(ErrorCode.Companion.adapterInitializationError, message, null))
                }

                override fun onInitSuccess() {
                    logger.debug("Mintegral SDK v${MetadataProvider.getNetworkSdkVersion()} initialized successfully")
                    // The flag is set before onInitialized, so it is already true when that
                    // callback runs.
                    initialized.set(true)
                    initCallback.onInitialized()
                }
            })
    }
}
