package com.tordato.countryradios.screens.favorites

import com.garlano.mytuner.dataprovider.db.objects.MediaItem
import com.tordato.countryradios.R
import com.tordato.countryradios.screens.common.ListingTabFragment

/** The Favorites tab: the stations and podcasts the user saved; removing one takes it off the list. */
class FavoritesFragment : ListingTabFragment() {
    override fun title(): CharSequence = getString(R.string.bottomMenuSecondTitle)

    override fun emptyText(): CharSequence = getString(R.string.favorites_empty)

    override fun loadItems(): List<MediaItem> = userContent.contentRepository.getSavedItems()

    override fun onFavoriteClick(item: Any) {
        super.onFavoriteClick(item)
        reload()
    }
}
