/*
 * Stores the decision as two SharedPreferences entries, a given flag and a consent string, so a
 * decision exists exactly when the flag key is present. initialized is a CompletableDeferred that
 * initialize completes once, which lets awaitInitialization suspend until then. setConsent writes
 * both entries and then notifies observers and listeners with the values just stored. All
 * callbacks run on the calling thread.
 */
package com.garlano.coreprovider.consent

import android.content.Context
import com.garlano.coreprovider.consent.listeners.ConsentInfoObserver
import com.garlano.coreprovider.consent.listeners.ConsentListener
import com.garlano.coreprovider.consent.model.ConsentInfo
import com.garlano.coreprovider.consent.model.ConsentModel
import com.garlano.coreprovider.preferences.PremiumPreferences
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.CompletableDeferred

/**
 * Keeps the user's consent decision in preferences and tells listeners and observers about it.
 * initialize() loads the stored decision once; setConsent() records a new one.
 */
class ConsentManager(context: Context) {
    /**
     * Only the application context is kept, so the manager does not hold on to an activity.
     */
    private val appContext = context.applicationContext
    private val prefs = appContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
    /**
     * Copy-on-write lists let callbacks add or remove listeners during dispatch without breaking
     * the iteration.
     */
    private val listeners = CopyOnWriteArrayList<ConsentListener>()
    private val observers = CopyOnWriteArrayList<ConsentInfoObserver>()
    internal val initialized = CompletableDeferred<Unit>()

    fun addListener(listener: ConsentListener) { listeners.add(listener) }
    fun removeListener(listener: ConsentListener) { listeners.remove(listener) }
    fun addObserver(observer: ConsentInfoObserver) { observers.add(observer) }

    fun isInitialized(): Boolean = initialized.isCompleted
    fun hasConsentDecision(): Boolean = prefs.contains(KEY_GIVEN)
    fun isConsentGiven(): Boolean = prefs.getBoolean(KEY_GIVEN, false)
    /** Consent is asked for until the user has decided. */
    fun isConsentRequired(): Boolean = !hasConsentDecision()
    fun hasFullConsent(): Boolean = isConsentGiven()
    fun isDataCollectionAllowed(): Boolean = isConsentGiven()
    /** null while no decision has been made. */
    fun consentFlag(): Boolean? = if (hasConsentDecision()) isConsentGiven() else null
    fun consentInfo(): ConsentInfo = ConsentInfo(isConsentGiven(), prefs.getString(KEY_STRING, "") ?: "")

    /** Loads the stored decision once; later calls do nothing. */
    @Synchronized
    fun initialize() {
        if (isInitialized()) return
        // Completed before the callbacks run, so isInitialized is already true inside them.
        initialized.complete(Unit)
        observers.forEach { it.onConsentInfoUpdated() }
        // Listeners hear onConsentReady only when a stored decision exists; observers are notified
        // either way.
        if (hasConsentDecision()) listeners.forEach { it.onConsentReady(true, consentInfo()) }
    }

    fun setConsent(given: Boolean, consentString: String) {
        // Read before the write, so it holds the previous flag, which is false when no decision
        // existed yet.
        val hadBefore = isConsentGiven()
        // apply writes to disk in the background, but the reads below already see the new values.
        prefs.edit().putBoolean(KEY_GIVEN, given).putString(KEY_STRING, consentString).apply()
        val info = consentInfo()
        val promo = PremiumPreferences(appContext).isPremium()
        observers.forEach {
            it.onConsentInfoUpdated()
            it.onConsentStatusChanged(hadBefore, given, promo)
        }
        listeners.forEach {
            it.onConsentChanged(given)
            it.onConsentReady(false, info)
            if (given) it.onConsentGranted(true, ConsentModel(info)) else it.onConsentRevoked(false)
        }
    }

    companion object {
        const val PREFS_NAME = "consent_preferences"
        const val KEY_GIVEN = "consent_given"
        const val KEY_STRING = "consent_string"
    }
}

/** Suspends until the manager has loaded its stored decision. */
suspend fun ConsentManager.awaitInitialization() = initialized.await()
