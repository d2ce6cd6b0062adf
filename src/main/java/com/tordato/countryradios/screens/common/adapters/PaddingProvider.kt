/*
 * Supplies a column count from the gridSpanCount integer resource; the one-argument form passes
 * false for the tablet flag, which neither preset reads.
 */
package com.tordato.countryradios.screens.common.adapters

import android.content.res.Resources
import com.tordato.countryradios.IntegerIds

/** A grid's span count in landscape or on a tablet layout. */
fun interface PaddingProvider {
    fun padding(resources: Resources, isTabletLayout: Boolean): Int

    fun padding(resources: Resources): Int = padding(resources, false)

    companion object {
        // With a gridSpanCount of 2, Landscape gives 3 and Tablet gives 2.
        val Landscape = PaddingProvider { resources, _ -> resources.getInteger(IntegerIds.gridSpanCount) + 1 }
        val Tablet = PaddingProvider { resources, _ -> resources.getInteger(IntegerIds.gridSpanCount) }
    }
}
