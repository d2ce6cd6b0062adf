/*
 * Callbacks for consent info reloads and for consent status transitions.
 */
package com.garlano.coreprovider.consent.listeners

interface ConsentInfoObserver {
    fun onConsentInfoUpdated()
    fun onConsentStatusChanged(hadConsentBefore: Boolean, hasConsentNow: Boolean, hasPromoCodes: Boolean)
}
