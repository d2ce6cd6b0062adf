package com.tordato.countryradios.base.viewmodel

import com.tordato.countryradios.screens.search.SearchResults

/** Where a screen's request stands: running, done with its data, or failed. */
sealed class ViewModelState {
    object Loading : ViewModelState()
    data class Success(val data: SearchResults) : ViewModelState()
    data class Error(val error: Throwable) : ViewModelState()
}
