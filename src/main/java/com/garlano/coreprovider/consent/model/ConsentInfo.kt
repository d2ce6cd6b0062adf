package com.garlano.coreprovider.consent.model

/** The stored consent decision, with its consent string (IAB TCF style, "" when none). */
data class ConsentInfo(val consentGiven: Boolean, val consentString: String)
