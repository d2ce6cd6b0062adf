package com.tordato.utils.tracking

import com.garlano.ituner.AppServices

object TrackingConsent {
    /** Opted out unless the user has given consent: refused, or required and not given yet. */
    fun isOptedOut(): Boolean = AppServices.instance.consentManager.consentFlag() != true
}
