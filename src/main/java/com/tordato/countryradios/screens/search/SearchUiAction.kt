package com.tordato.countryradios.screens.search

import com.garlano.mytuner.dataprovider.db.objects.MediaItem

/** What the user asked for on the search screens; each screen acts on the kinds it shows. */
abstract class SearchUiAction {
    /** Play the item (a station), or open it (a podcast). */
    class Play(val item: MediaItem) : SearchUiAction()

    /** Open the full list of one kind of result: 1 stations, 2 podcasts. */
    class ShowContentType(val contentType: Int) : SearchUiAction()

    /** Open the item from the search screen. */
    class OpenItem(val item: MediaItem) : SearchUiAction()

    /** Nothing to do: what the screens see once an action has been handled. */
    object Other : SearchUiAction()
}
