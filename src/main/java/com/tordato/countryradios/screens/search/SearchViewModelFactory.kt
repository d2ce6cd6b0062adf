/*
 * Builds the one SearchResultsViewModel the search screens share, giving it the search source and
 * the user-content use case; its IO dispatcher keeps its default.
 */
package com.tordato.countryradios.screens.search

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.garlano.gamesapi.repository.GamesRepository
import com.garlano.ituner.repositories.PlayableRepository
import com.garlano.ituner.repositories.search.SearchDataSource
import com.garlano.ituner.usecases.usercontent.UserContentUseCase

/** Creates the search screens' shared SearchResultsViewModel. */
class SearchViewModelFactory(
    private val searchDataSource: SearchDataSource,
    playableRepository: PlayableRepository,
    private val userContent: UserContentUseCase,
    gamesRepository: GamesRepository,
) : ViewModelProvider.Factory {
    /**
     * modelClass is ignored, so the cast is unchecked.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T = SearchResultsViewModel(searchDataSource, userContent) as T
}
