/*
 * Initialises the network SDK once per process and records the account, site and zone IDs used for
 * bidding. The AtomicBoolean is claimed up front with compareAndSet, so repeated or concurrent
 * calls report success at once, and it is released only when no app ID is found, letting a later
 * call retry. On success the IDs go to IxnedorConfig, test and mediation modes are set, and init
 * starts with the application context.
 */
package io.cloudx.adapter.ixnedor

import androidx.annotation.Keep
import com.ixnedor.sdk.adsbase.IxnedorSDK
import io.cloudx.sdk.AdErrors
import io.cloudx.sdk.ErrorCode
import io.cloudx.sdk.adapter.AdapterInitializer
import io.cloudx.sdk.adapter.InitRequest
import io.cloudx.sdk.adapter.ThreadRequirement
import java.util.concurrent.atomic.AtomicBoolean

@Keep
object Initializer : AdapterInitializer {

    private val initialized = AtomicBoolean(false)

    override fun getInitThreadRequirement(): ThreadRequirement = ThreadRequirement.Companion.main

    override fun initialize(params: InitRequest) {
        val logger = params.logger
        val context = params.context
        val initData = params.initExtras
        val isTestMode = params.isTestMode
        val initCallback = params.initCallback

        // A second caller gets onInitialized() even while the first call is still in progress.
        if (!initialized.compareAndSet(false, true)) {
            logger.debug("Ixnedor SDK already initialized")
            initCallback.onInitialized()
            return
        }

        // A non-empty siteId entry wins; otherwise IxnedorUtils.getAppId looks for the app ID in
        // the same bundle.
        val appId = initData.getString("siteId")?.takeIf { it.isNotEmpty() }
            ?: IxnedorUtils.getAppId(initData)
        if (appId.isNullOrEmpty()) {
            initialized.set(false)
            logger.error("Ixnedor site ID / app ID not found in init data")
            initCallback.onInitFailed(
                AdErrors.create(ErrorCode.Companion.adapterInvalidConfiguration, "Ixnedor site ID / app ID not found in init data", null)
            )
            return
        }

        val accountId = initData.getString("accountId")
        // A missing zoneIds array becomes an empty list, so BidRequestExtrasProvider then omits
        // zoneId.
        val zoneIds = initData.getStringArray("zoneIds")?.toList().orEmpty()

        IxnedorConfig.update(accountId = accountId, siteId = appId, zoneIds = zoneIds)

        logger.debug("Initializing Ixnedor SDK with appId: $appId, " +
            "accountId: ${accountId ?: "(not provided)"}, " +
            "zoneIds: $zoneIds")

        IxnedorSDK.setTestAdsEnabled(isTestMode)
        IxnedorSDK.enableMediationMode(context.applicationContext, "CloudX", "3.2.0")

        val initParams = IxnedorSDK.initParams(context.applicationContext, appId)
        if (!accountId.isNullOrEmpty()) {
            initParams.setAccountId(accountId)
        }
        initParams.setCallback {
            logger.debug("Ixnedor SDK v${IxnedorSDK.getVersion()} init callback received")
        }.init()

        // Success is reported without waiting for the init callback.
        logger.debug("Ixnedor SDK init called, treating as initialized (optimistic)")
        initCallback.onInitialized()
    }

    fun isInitialized(): Boolean = initialized.get()
}
