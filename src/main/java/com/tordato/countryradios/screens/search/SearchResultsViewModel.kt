package com.tordato.countryradios.screens.search

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.garlano.ituner.media.service2.session.mapping.MediaIdMatcher
import com.garlano.ituner.repositories.search.SearchDataSource
import com.garlano.ituner.repositories.search.SearchType
import com.garlano.ituner.usecases.usercontent.UserContentUseCase
import com.garlano.mytuner.dataprovider.db.objects.MediaItem
import com.garlano.mytuner.dataprovider.db.objects.Podcast
import com.tordato.countryradios.base.viewmodel.ViewModelState
import com.tordato.countryradios.screens.common.ScreenEffect
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** What the lists show of playback: whether it runs (isLandscape) and which item it plays. */
data class SearchListingState(val isLandscape: Boolean, val mapping: MediaIdMatcher?)

/**
 * The search screens' state, shared by the search screen, its result sections and the full
 * lists: the last search's results, playback, and the user's actions.
 */
class SearchResultsViewModel(
    private val searchDataSource: SearchDataSource,
    private val userContent: UserContentUseCase,
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO,
) : ViewModel() {

    private val state = MutableLiveData<ViewModelState>()
    val searchResults: LiveData<ViewModelState> get() = state
    val requestState: LiveData<ViewModelState> get() = state

    private val actions = MutableLiveData<SearchUiAction>()
    val uiActions: LiveData<SearchUiAction> get() = actions

    private val screenEffects = MutableLiveData<ScreenEffect>()
    val effects: LiveData<ScreenEffect> get() = screenEffects

    private val listing = MutableLiveData(SearchListingState(false, null))
    val listingState: LiveData<SearchListingState> get() = listing

    private var lastQuery: String? = null
    private var searchJob: Job? = null

    /**
     * Searches the query, unless it is the one already shown and force is false. A blank query
     * clears the results without a request.
     */
    fun search(query: String, force: Boolean) {
        if (!force && query == lastQuery) return
        lastQuery = query
        searchJob?.cancel()
        if (query.isBlank()) {
            state.value = ViewModelState.Success(SearchResults(emptyList(), emptyList(), query))
            return
        }
        state.value = ViewModelState.Loading
        searchJob = viewModelScope.launch {
            val started = System.currentTimeMillis()
            state.value = try {
                val items = withContext(ioDispatcher) { searchDataSource.searchAll(query, SOURCE) }.filterIsInstance<MediaItem>()
                withContext(ioDispatcher) {
                    searchDataSource.reportSearch(query, items.size, SearchType.ALL, System.currentTimeMillis() - started)
                }
                ViewModelState.Success(SearchResults(items.filter { it !is Podcast }, items.filterIsInstance<Podcast>(), query))
            } catch (e: java.io.IOException) {
                ViewModelState.Error(e)
            }
        }
    }

    fun updatePlaybackState(isPlaying: Boolean, mapping: MediaIdMatcher?) {
        listing.value = SearchListingState(isPlaying, mapping)
    }

    fun onUserSelectedUpdated() {
        screenEffects.value = ScreenEffect.Refresh
    }

    fun onListPresentationTypeChanged() {
        screenEffects.value = ScreenEffect.UpdateListingType
    }

    /** "See all" of a section: 1 stations, 2 podcasts. */
    fun onShowContentType(contentType: Int) = send(SearchUiAction.ShowContentType(contentType))

    /** An item tapped in a section of the search screen. */
    fun onItemOpened(item: MediaItem) = send(SearchUiAction.OpenItem(item))

    /** An item tapped in a full list. */
    fun onItemClicked(position: Int, item: MediaItem) = send(SearchUiAction.Play(item))

    /** A long press saves the item to the user's favourites, or removes it. */
    fun onItemLongClicked(item: MediaItem) {
        userContent.toggleSaved(item)
        screenEffects.value = ScreenEffect.Refresh
    }

    /** Observers get the action once; later observers see Other. */
    private fun send(action: SearchUiAction) {
        actions.value = action
        actions.value = SearchUiAction.Other
    }

    private companion object {
        const val SOURCE = "search"
    }
}
