package com.tordato.utils.tracking

import com.garlano.ituner.AppServices

object TrackingConsent {
    /** Opted out once the user has decided against consent; no decision yet is not an opt-out. */
    fun isOptedOut(): Boolean = AppServices.instance.consentManager.consentFlag() == false
}
