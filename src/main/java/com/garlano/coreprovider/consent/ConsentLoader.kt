/*
 * Entry point that runs the consent manager's one-time initialize.
 */
package com.garlano.coreprovider.consent

object ConsentLoader {
    fun load(consentManager: ConsentManager) = consentManager.initialize()
}
