package com.tordato.countryradios.screens.common.adapters

import android.content.res.Resources
import com.tordato.countryradios.IntegerIds

/** A grid's span count in portrait. */
fun interface DimensionProvider {
    fun dimension(resources: Resources): Int

    /** The columns that one item spans: a card in a grid takes one, a list row takes them all. */
    fun dimension(resources: Resources, gridMode: Boolean): Int = if (gridMode) 1 else dimension(resources)

    companion object {
        val Default = DimensionProvider { resources -> resources.getInteger(IntegerIds.gridSpanCount) }
    }
}
