package com.tordato.countryradios.screens.search

import com.garlano.mytuner.dataprovider.db.objects.MediaItem

/** The stations and podcasts that a search for the query found; a blank query finds nothing. */
data class SearchResults(val stations: List<MediaItem>, val podcasts: List<MediaItem>, val query: String = "")
