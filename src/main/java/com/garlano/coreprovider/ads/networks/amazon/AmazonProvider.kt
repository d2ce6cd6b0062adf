package com.garlano.coreprovider.ads.networks.amazon

/** The app's Amazon APS slot for interstitials; none is configured, so no APS extras are sent. */
object AmazonProvider {
    private const val APP_KEY = ""

    fun getAppKey(): String = APP_KEY
}
