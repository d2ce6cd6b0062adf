package com.tordato.countryradios.screens.main

/** One bottom-bar entry: its menu id, title and icon resources. */
data class BottomBarMenuItem(val itemId: Int, val titleRes: Int, val iconRes: Int)
