package com.tordato.countryradios.screens.common.usecases.listingtype

import android.content.Context
import com.garlano.mytuner.dataprovider.helpers.PreferenceHelper
import com.tordato.countryradios.R

/** The user's list/grid choice, kept in the default preferences; a list until the user picks. */
object ListingTypeStore {
    fun getListingType(context: Context): ListingType =
        if (PreferenceHelper.getBoolean(context, R.string.pref_key_listing_grid, false)) ListingType.GRID else ListingType.LIST

    fun setListingType(context: Context, listingType: ListingType) =
        PreferenceHelper.putBoolean(context, R.string.pref_key_listing_grid, listingType == ListingType.GRID)
}
