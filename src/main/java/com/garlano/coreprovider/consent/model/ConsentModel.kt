/*
 * Wraps one ConsentInfo as the model handed to onConsentGranted listeners.
 */
package com.garlano.coreprovider.consent.model

data class ConsentModel(val info: ConsentInfo)
