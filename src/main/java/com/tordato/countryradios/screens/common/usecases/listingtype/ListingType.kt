package com.tordato.countryradios.screens.common.usecases.listingtype

/** How lists of stations and podcasts are shown: one row each, or cards in a grid. */
enum class ListingType { LIST, GRID }
