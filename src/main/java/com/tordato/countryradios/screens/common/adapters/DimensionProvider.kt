package com.tordato.countryradios.screens.common.adapters

import android.content.res.Resources
import com.tordato.countryradios.IntegerIds

/** A grid's span count in portrait. */
fun interface DimensionProvider {
    fun dimension(resources: Resources): Int

    companion object {
        val Default = DimensionProvider { resources -> resources.getInteger(IntegerIds.gridSpanCount) }
    }
}
