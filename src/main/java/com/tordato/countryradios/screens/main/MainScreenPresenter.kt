package com.tordato.countryradios.screens.main

import com.garlano.mytuner.dataprovider.db.objects.MediaItem

/** What the main screen's parts ask of it: open the search, play an item at a start volume. */
interface MainScreenPresenter {
    fun openSearch()

    fun play(item: MediaItem, volume: Float)
}
