package com.garlano.ituner.ad.usecase.localdefaults

import com.garlano.coreprovider.ads.domain.AdConfig
import com.garlano.coreprovider.ads.domain.AdNetworkInfo
import com.garlano.coreprovider.ads.domain.AdUnit
import com.garlano.coreprovider.ads.domain.InterstitialConfig

/** The local banner or MREC defaults: the units, and the configs that order them. */
class AdUnitDefaults(val configs: List<AdUnit>, val overrides: List<AdConfig>)

/** The local interstitial defaults. */
class FrequencyCapDefaults(val configs: List<AdConfig>, val overrides: List<InterstitialConfig>)

/** The local native units. */
class NativeDefaults(val configs: List<AdNetworkInfo>, val overrides: List<AdNetworkInfo>)

/** The normal app-open unit, the fast one tried first when [options] is on. */
class AppOpenDefaults(val adUnit: AdNetworkInfo, val fallback: AdNetworkInfo, val options: Boolean)
