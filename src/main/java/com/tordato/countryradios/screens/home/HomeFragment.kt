package com.tordato.countryradios.screens.home

import com.garlano.ituner.AppServices
import com.garlano.ituner.repositories.PlayableRepository
import com.garlano.ituner.usecases.location.LocationUseCase
import com.garlano.mytuner.dataprovider.db.objects.MediaItem
import com.garlano.mytuner.dataprovider.db.objects.PlayableRecord
import com.tordato.countryradios.common.HomeTopStationsAutoplay
import com.tordato.countryradios.R
import com.tordato.countryradios.parsers.applinks.AppLinkParser
import com.tordato.countryradios.screens.common.ListingTabFragment
import com.tordato.countryradios.screens.main.MainScreenPresenter

/**
 * The home tab: the main toolbar over the user's stations (the recent ones, else the country's),
 * shown as a list or a grid as the user last chose. A row's tap plays its station.
 */
class HomeFragment : ListingTabFragment() {
    private var autoplayState = HomeTopStationsAutoplay.HomeTopStationsAutoplayState()
    private var hasRecent = false

    override fun title(): CharSequence = getString(R.string.listing_stations)

    override fun emptyText(): CharSequence = getString(R.string.listing_empty)

    override fun loadItems(): List<MediaItem> {
        val database = AppServices.instance.database
        hasRecent = PlayableRecord.findRecent(database, 1).isNotEmpty()
        return PlayableRepository(LocationUseCase).profilePlayables(database, MAX_ITEMS)
    }

    override suspend fun onItemsShown(items: List<MediaItem>) {
        // A play link's station wins over a first start's autoplay.
        val linked = AppLinkParser.playableKey(requireActivity().intent.data) != null
        offerTopStation(items, if (hasRecent || linked) null else COUNTRY_TOP)
    }

    /**
     * A new user's list is the country's top stations: the first one autoplays once. While the user
     * has played one station only, and it is not playing, a snackbar offers to play it again.
     */
    private suspend fun offerTopStation(items: List<MediaItem>, orderedKey: String?) {
        val context = requireContext()
        val usage = AppServices.instance.usageStore
        val presenter = requireActivity() as MainScreenPresenter
        autoplayState = HomeTopStationsAutoplay.checkAndAutoplay(context, viewLifecycleOwner, usage, presenter, orderedKey, items, autoplayState)
        if (!autoplayState.dispatchedInMemory) {
            HomeTopStationsAutoplay.showSnackbar(context, usage, items.firstOrNull(), setOf(1), viewLifecycleOwner, childFragmentManager) {
                presenter.play(it, 1f)
            }
        }
    }

    private companion object {
        const val MAX_ITEMS = 50
        const val COUNTRY_TOP = "COUNTRY_TOP"
    }
}
