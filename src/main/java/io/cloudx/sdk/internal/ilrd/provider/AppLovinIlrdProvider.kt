/*
 * Relays AppLovin revenue messages into a Kotlin flow. subscribe() first checks that the AppLovin
 * classes load, gets the communicator lazily, and registers one subscriber on the revenue topic.
 * Each incoming message is handled in its own coroutine on the scope: its Bundle is mapped to an
 * IlrdProviderEvent and emitted to mutableEvents, which events exposes read-only. A non-null
 * subscriber field marks registration as done, so later subscribe calls do not register again.
 */
package io.cloudx.sdk.internal.ilrd.provider

import android.content.Context
import android.os.Bundle
import com.applovin.communicator.AppLovinCommunicator
import com.applovin.communicator.AppLovinCommunicatorMessage
import com.applovin.communicator.AppLovinCommunicatorSubscriber
import com.applovin.sdk.AppLovinSdk
import io.cloudx.sdk.AdError
import io.cloudx.sdk.AdErrors
import io.cloudx.sdk.internal.AdType
import io.cloudx.sdk.internal.Logger
import io.cloudx.sdk.internal.ilrd.model.IlrdProviderEvent
import io.cloudx.sdk.internal.util.CoroutineScopes
import io.cloudx.sdk.internal.util.Result
import io.cloudx.sdk.internal.util.success
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

/** AppLovin ILRD provider that listens to communicator events and emits normalized payloads. */
internal class AppLovinIlrdProvider(
    private val context: Context,
    communicatorName: String,
    private val scope: CoroutineScope = CoroutineScopes.createScope(logName),
) : IlrdProvider {

    override val platform: IlrdProvider.Platform = IlrdProvider.Platform.AppLovin
    override val events: SharedFlow<IlrdProviderEvent> by lazy(::createEventFlow)

    /**
     * The flow has no replay or buffer, so an event emitted while nothing collects events is lost.
     */
    private val mutableEvents = MutableSharedFlow<IlrdProviderEvent>()
    private val communicatorId: String by lazy { communicatorName.toSnakeCase() }
    /**
     * Kotlin lazy does not cache a thrown initializer error, so a failed getInstance is tried
     * again on the next subscribe call.
     */
    private val communicator: AppLovinCommunicator by lazy(::createCommunicator)
    /**
     * Stays null until the first subscribe call that gets past the communicator check.
     */
    private var subscriber: AppLovinCommunicatorSubscriber? = null

    override fun subscribe(): Result<Unit> {
        // Errors from the class check or from creating the communicator, including linkage errors,
        // come back as a Failure instead of being thrown.
        val communicator = try {
            checkSdkVersion()
            this.communicator
        } catch (e: Throwable) {
            return Result.Failure(AdErrors.createInternal(e))
        }
        // Only the first successful call registers with the communicator. Repeat calls return
        // success without subscribing again.
        if (subscriber == null) {
            val newSubscriber = createSubscriber()
            subscriber = newSubscriber
            communicator.subscribe(newSubscriber, MessageTopic)
        }
        return success(Unit)
    }

    private fun createEventFlow(): SharedFlow<IlrdProviderEvent> = mutableEvents.asSharedFlow()

    private fun createCommunicator(): AppLovinCommunicator {
        // SDKs at or above this version code use the no-argument getInstance. Older ones need the
        // Context overload.
        return if (AppLovinSdk.VERSION_CODE >= 13_02_00_00) {
            AppLovinCommunicator.getInstance()
        } else {
            @Suppress("DEPRECATION")
            AppLovinCommunicator.getInstance(context)
        }
    }

    private fun createSubscriber(): AppLovinCommunicatorSubscriber =
        object : AppLovinCommunicatorSubscriber {
            override fun getCommunicatorId(): String = communicatorId

            override fun onMessageReceived(message: AppLovinCommunicatorMessage) {
                // A message that arrives after the scope is cancelled is dropped without launching
                // a coroutine.
                if (!scope.isActive) return

                // Launching lets the callback return at once while emit suspends until every
                // current collector has taken the event.
                scope.launch {
                    val event = message.messageData.buildEvent()
                    mutableEvents.emit(event)
                }
            }
        }

    /** Maps AppLovin communicator data to a normalized ILRD provider event. */
    private fun Bundle.buildEvent(): IlrdProviderEvent {
        // The format string is read once and stored both as received and mapped to an AdType.
        val rawAdFormat = getString(AppLovinAdFormat)

        // The timestamp is the time the message was received, not a value from the message. Keys
        // missing from the Bundle become null through getString.
        return IlrdProviderEvent(
            timestamp = System.currentTimeMillis(),
            platform = platform.name,
            revenue = if (containsKey(Revenue)) {
                getDouble(Revenue)
            } else {
                null
            },
            precision = getString(Precision),
            countryCode = getString(CountryCode),
            networkName = getString(Network),
            adUnitId = getString(MaxAdUnitId),
            thirdPartyAdPlacementId = getString(ThirdPartyAdPlacementId),
            rawAdFormat = rawAdFormat,
            adFormat = rawAdFormat?.toAdFormat(),
            creativeId = getString(CreativeId),
            networkPlacement = getString(NetworkPlacement),
            userSegment = getString(UserSegment),
            id = getString(Id),
        )
    }

    companion object {
        // AppLovin communicator data keys
        private const val MaxAdUnitId = "max_ad_unit_id"
        private const val CreativeId = "creative_id"
        private const val Precision = "precision"
        private const val Revenue = "revenue"
        private const val AppLovinAdFormat = "ad_format"
        private const val CountryCode = "country_code"
        private const val UserSegment = "user_segment"
        private const val Id = "id"
        private const val NetworkPlacement = "network_placement"
        private const val ThirdPartyAdPlacementId = "third_party_ad_placement_id"
        private const val Network = "network_name"

        private const val MessageTopic = "max_revenue_events"
        private val logName get() = "ApplovinIlrd"
        private val logger = Logger.buildTagOnly(logName)

        // Touches the AppLovin SDK classes so that a missing or incompatible SDK fails here.
        private fun checkSdkVersion() {
            val sdkVersion = AppLovinSdk.VERSION
            val communicatorClass = AppLovinCommunicator::class.java
            val messageClass = AppLovinCommunicatorMessage::class.java
        }

        /** Maps AppLovin ad format prefixes to ad types. */
        private fun String.toAdFormat(): AdType? = when {
            // The prefix checks run in order and ignore case. For example, "INTER" maps to
            // InterstitialType, while "native" logs an error and returns null, leaving rawAdFormat
            // as the only record of the format.
            startsWithIgnoreCase("inter") -> AdType.InterstitialType
            startsWithIgnoreCase("reward") -> AdType.RewardedType
            startsWithIgnoreCase("banner") -> AdType.BannerType.StandardBannerType
            startsWithIgnoreCase("mrec") -> AdType.BannerType.MrecType
            else -> {
                logger.error("Unknown AppLovin ad format: $this")
                null
            }
        }

        private fun String.startsWithIgnoreCase(prefix: String): Boolean =
            startsWith(prefix, ignoreCase = true)
    }

    private fun String.toSnakeCase(): String {
        // Puts an underscore between a lowercase and an uppercase letter, then replaces whitespace
        // runs. For example, "myIlrd Provider" becomes "my_Ilrd Provider", then
        // "my_Ilrd_Provider", then "my_ilrd_provider".
        return Regex("([a-z])([A-Z])").replace(this, "$1_$2")
            .replace(Regex("\\s+"), "_")
            .lowercase(Locale.ROOT) // using ROOT to avoid localized case mapping
    }
}
