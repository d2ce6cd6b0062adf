package com.garlano.android.view

import android.graphics.Color

object ViewUtils {
    /** "#RRGGBB" or "#AARRGGBB"; anything else throws IllegalArgumentException. */
    @JvmStatic
    fun parseColor(color: String): Int = Color.parseColor(color.trim())
}
