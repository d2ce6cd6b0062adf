package com.garlano.coreprovider.consent

/**
 * The user's ad consent as the ad requests need it. [consentFlag] is null until a decision is
 * known; true asks the networks for non-personalised ads.
 */
open class ConsentManager {
    @Volatile
    private var flag: Boolean? = null

    open fun consentFlag(): Boolean? = flag
}
