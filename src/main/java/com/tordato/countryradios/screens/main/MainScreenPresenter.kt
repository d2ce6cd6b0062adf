package com.tordato.countryradios.screens.main

import androidx.navigation.NavController
import com.tordato.countryradios.ActionIds

/** What the main screen's parts ask of the main screen. */
class MainScreenPresenter(private val navController: NavController) {
    /** Opens the search screen, the start of the search graph. */
    fun openSearch() = navController.navigate(ActionIds.searchNavGraph)
}
