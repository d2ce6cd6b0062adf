package com.tordato.countryradios.base.adapters.utils

import com.garlano.ituner.ad.natives.NativeAdView

/** A row of a list that mixes content with native ads. */
sealed class ListItem {
    data class StationListItem(val item: Any) : ListItem()
    data class AdItem(val adView: NativeAdView) : ListItem()
}
