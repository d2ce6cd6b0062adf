/*
 * Builds the World tab as a listing tab with its own title and empty text. Its rows come from a
 * database query for stations of countries other than the device's current country code, capped at
 * a fixed count.
 */
package com.tordato.countryradios.screens.world

import com.garlano.ituner.AppServices
import com.garlano.ituner.usecases.location.LocationUseCase
import com.garlano.mytuner.dataprovider.db.objects.MediaItem
import com.garlano.mytuner.dataprovider.db.objects.PlayableRecord
import com.tordato.countryradios.R
import com.tordato.countryradios.screens.common.ListingTabFragment

/** The World tab: the catalogue's stations of other countries than the user's, each with its country. */
class WorldFragment : ListingTabFragment() {
    override fun title(): CharSequence = getString(R.string.bottomMenuWorldTitle)

    override fun emptyText(): CharSequence = getString(R.string.no_stations_found)

    /**
     * The user's country code is the one excluded, and MAX_ITEMS is passed as the limit.
     */
    override fun loadItems(): List<MediaItem> =
        PlayableRecord.findOtherCountries(AppServices.instance.database, LocationUseCase.countryCode(), MAX_ITEMS)

    private companion object {
        // Upper bound on rows the tab lists.
        const val MAX_ITEMS = 100
    }
}
