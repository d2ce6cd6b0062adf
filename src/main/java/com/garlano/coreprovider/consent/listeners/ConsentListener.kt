package com.garlano.coreprovider.consent.listeners

import com.garlano.coreprovider.consent.model.ConsentInfo
import com.garlano.coreprovider.consent.model.ConsentModel

/**
 * Told of every consent event: ready (each time a decision is loaded or made), changed (a new decision),
 * and granted or revoked. Each member has an empty default, so a listener overrides what it needs.
 */
interface ConsentListener {
    fun onConsentReady(isFirstEvent: Boolean, consentInfo: ConsentInfo) {}
    fun onConsentChanged(hasGivenAnyConsent: Boolean) {}
    fun onConsentGranted(isAccepted: Boolean, model: ConsentModel) {}
    fun onConsentRevoked(isAccepted: Boolean) {}
}
