package com.tordato.countryradios.screens.common

/** What a list screen is asked to do: redraw its rows, or follow the stored list/grid choice. */
enum class ScreenEffect { Refresh, UpdateListingType }
