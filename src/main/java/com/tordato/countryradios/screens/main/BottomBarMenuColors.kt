package com.tordato.countryradios.screens.main

/** Bottom-bar colours, unchecked and checked, for the icon background, the glyph and the text. */
data class BottomBarMenuColors(
    val uncheckedBackgroundColor: Int,
    val checkedBackgroundColor: Int,
    val uncheckedForegroundColor: Int,
    val checkedForegroundColor: Int,
    val uncheckedTextColor: Int,
    val checkedTextColor: Int,
)
