package com.tordato.countryradios.screens.podcasts

import com.garlano.ituner.application.AppConfig
import com.garlano.ituner.preference.AppPreferences
import com.garlano.mytuner.dataprovider.api.ApiClient
import com.garlano.mytuner.dataprovider.db.objects.MediaItem
import com.tordato.countryradios.R
import com.tordato.countryradios.screens.common.ListingTabFragment

/** The Podcasts tab: the radio API's top podcasts of the user's country; a tap opens the podcast's screen. */
class PodcastsFragment : ListingTabFragment() {
    override fun title(): CharSequence = getString(R.string.bottomMenuPodcastsTitle)

    override fun emptyText(): CharSequence = getString(R.string.no_podcasts_found)

    override fun loadItems(): List<MediaItem> = ApiClient.podcastTops(AppConfig.getAppId(), AppPreferences.getCountry())
}
