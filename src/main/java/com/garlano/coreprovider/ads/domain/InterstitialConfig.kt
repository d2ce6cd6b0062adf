package com.garlano.coreprovider.ads.domain

/** An interstitial space, as the interstitial factory gets it. */
interface InterstitialConfig {
    val frequencyCap: AdConfig
}
