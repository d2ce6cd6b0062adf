/*
 * Builds the fragment's navigation arguments from a Bundle; a missing contentType key yields 0,
 * which the fragment treats as neither stations nor podcasts.
 */
package com.tordato.countryradios.fragments

import android.os.Bundle

data class SearchResultsFullFragmentArgs(
    val contentType: Int,
) {
    companion object {
        fun fromBundle(bundle: Bundle): SearchResultsFullFragmentArgs {
            bundle.classLoader = SearchResultsFullFragmentArgs::class.java.classLoader
            val __contentType: Int
            __contentType = if (bundle.containsKey("contentType")) {
                bundle.getInt("contentType")
            } else {
                0
            }
            return SearchResultsFullFragmentArgs(__contentType)
        }
    }
}
