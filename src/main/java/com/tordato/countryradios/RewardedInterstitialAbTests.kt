package com.tordato.countryradios

/** A/B variants of the rewarded interstitial that this build forces; none are forced. */
object RewardedInterstitialAbTests {
    fun forcedVariants(): List<String> = emptyList()
}
