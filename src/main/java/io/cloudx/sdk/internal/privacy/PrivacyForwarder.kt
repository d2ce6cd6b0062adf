package io.cloudx.sdk.internal.privacy

import android.content.Context
import android.content.SharedPreferences
import io.cloudx.sdk.adapter.PrivacyAware
import io.cloudx.sdk.internal.AdNetwork
import io.cloudx.sdk.internal.Logger
import io.cloudx.sdk.internal.adapterPackagePrefix
import io.cloudx.sdk.internal.adapter.AdapterFactory
import io.cloudx.sdk.internal.initialization.AdapterLoader
import io.cloudx.sdk.internal.telemetry.MetricsTracker2
import io.cloudx.sdk.internal.util.DeviceInfo

/**
 * Forwards privacy settings to network adapters that implement [PrivacyAware].
 *
 * Pushes updated [CXAdapterPrivacySettings] to adapters whenever an IAB privacy key
 * changes in SharedPreferences or [ConsentState] reports a change.
 */
internal class PrivacyForwarder(
    private val context: Context,
    private val preferences: SharedPreferences = DeviceInfo.sharedPreferences(context),
    private val tcfSource: GdprInfo = GdprInfo.Companion.get(context),
    private val usPrivacy: PrivacyInfo = PrivacyInfo.Companion.get(context),
    private val privacyStore: ConsentInfo = ConsentInfo.Companion.get(context),
    private val telemetry: MetricsTracker2,
    handlers: Map<AdNetwork, PrivacyAware>? = null,
) {

    private val logger = Logger.buildTagOnly("AdapterPrivacyForwarder")

    /**
     * Map of ad networks to their privacy handlers. Lazily initialized on first access.
     * Auto-discovered if not provided in constructor.
     */
    private val handlers: Map<AdNetwork, PrivacyAware> by lazy {
        // A map passed to the constructor, even an empty one, skips discovery. Reflection runs
        // only on the first access to handlers.
        handlers ?: discoverHandlers()
    }

    // Pushes privacy to adapters when an IAB privacy key changes.
    private val preferenceListener = SharedPreferences.OnSharedPreferenceChangeListener { prefs, key -> onPreferenceChanged(prefs, key) }

    private fun onPreferenceChanged(prefs: SharedPreferences, key: String?) {
        // A null key is never in the set, so it is ignored. Android reports a null key after
        // clear() on newer API levels.
        if (key in IAB_PRIVACY_KEYS) {
            logger.info("IAB privacy key changed: $key — pushing to adapters")
            pushPrivacy()
        }
    }

    /**
     * Discovers all available privacy handlers from adapter modules.
     * @return Map of ad networks to their discovered privacy handlers
     */
    private fun discoverHandlers(): Map<AdNetwork, PrivacyAware> {
        // Networks without an adapterPackagePrefix are skipped. So is a class that fails to load
        // or is not PrivacyAware; it leaves no entry instead of failing discovery.
        return AdNetwork.getAll().mapNotNull { network ->
            val prefix = network.adapterPackagePrefix() ?: return@mapNotNull null
            val fqcn = "${prefix}PrivacyHandler"

            val handler = AdapterLoader.INSTANCE.loadAdapter(fqcn, logger, telemetry) as? PrivacyAware

            if (handler != null) {
                logger.info("Discovered privacy handler for ${network.displayName}")
                network to handler
            } else {
                null
            }
        }.toMap()
    }

    fun pushPrivacy() {
        // Values are re-read on every push, and one settings object is shared by all handlers.
        val settings = CXAdapterPrivacySettings(
            hasUserConsent = resolveHasUserConsent(),
            doNotSell = resolveIsDoNotSell(),
            manualHasUserConsent = ConsentState.consentGiven,
            manualIsDoNotSell = ConsentState.consentOverride
        )

        // On the first push, reading handlers triggers the lazy discovery.
        logger.info("Pushing privacy to ${handlers.size} adapters: $settings")

        // Each handler has its own try, so one failing adapter does not stop the others from being
        // updated.
        handlers.forEach { (network, handler) ->
            try {
                val request = AdapterFactory.Instance.createPrivacyRequest(
                    context,
                    settings,
                    "${network.toString()}PrivacyHandler"
                )
                handler.updatePrivacySettings(request)
            } catch (e: Exception) {
                logger.error("Failed to update privacy for $network", e)
            }
        }
    }

    /**
     * Resolves the value for the hasUserConsent field.
     *
     * See [ConsentUtils.resolveGdprConsent] for the resolution logic.
     *
     * @return The resolved GDPR value, or [ConsentState.consentGiven] when none is resolved
     */
    private fun resolveHasUserConsent(): Boolean? {
        // The stored or TCF-derived value wins. The manual ConsentState value is used only when
        // the resolver returns null.
        return ConsentUtils.resolveGdprConsent(tcfSource, privacyStore)
            ?: ConsentState.consentGiven  // Backwards compat
    }

    /**
     * Resolves the do-not-sell value for the isDoNotSell field.
     *
     * @return The resolved do-not-sell status (true = opted out), or null for default behavior
     */
    private fun resolveIsDoNotSell(): Boolean? {
        // 1. Stored US-CA / US National consent takes precedence
        privacyStore.getConsentRequest(PrivacyRegion.US_CA)?.let { return it.isOptedOut }
        // US_CA is checked before US_NATIONAL, so a stored US_CA request hides any US_NATIONAL
        // one.
        privacyStore.getConsentRequest(PrivacyRegion.US_NATIONAL)?.let { return it.isOptedOut }

        // 2. Fall back to US Privacy string
        return ConsentUtils.resolveCcpaOptOut(usPrivacy)
            ?: ConsentState.consentOverride  // Backwards compat
    }

    /**
     * Starts listening for IAB consent changes in SharedPreferences
     * and for changes via the ConsentState callback.
     */
    fun startListening() {
        // The listener is kept in a field because SharedPreferences holds listeners only weakly.
        // An inline lambda could be garbage-collected and stop firing.
        preferences.registerOnSharedPreferenceChangeListener(preferenceListener)
        ConsentState.INSTANCE.setConsentListener { pushPrivacy() }
        logger.info("Started listening for privacy changes")
    }

    /**
     * Stops listening for consent changes.
     */
    fun stopListening() {
        preferences.unregisterOnSharedPreferenceChangeListener(preferenceListener)
        // Passing null detaches the callback registered in startListening.
        ConsentState.INSTANCE.setConsentListener(null)
        logger.info("Stopped listening for privacy changes")
    }

    companion object {
        /**
         * Only changes to these keys trigger a push. Other keys in the same preferences file are
         * ignored.
         */
        private val IAB_PRIVACY_KEYS = setOf(
            "IABTCF_TCString",
            "IABTCF_gdprApplies",
            "IABUSPrivacy_String",
            "IABGPP_HDR_GppString",
            "IABGPP_GppSID"
        )
    }
}
