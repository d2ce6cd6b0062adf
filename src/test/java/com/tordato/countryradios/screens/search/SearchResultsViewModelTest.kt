/*
 * Tests SearchResultsViewModel against a local radio API server that the API client is pointed at
 * for each test. The view model is built on the shared search repository and a user-content use
 * case, with Dispatchers.Unconfined so that a search runs inside the call and its result is
 * readable on the next line. Tests read the results state and count the server's recorded
 * requests: two for each real search, none for a blank or repeated query, and an error state when
 * the server fails. The last test checks that a content-type action is emitted once and then
 * reset.
 */
package com.tordato.countryradios.screens.search

import com.garlano.ituner.AppServices
import com.garlano.ituner.repositories.ContentRepository
import com.garlano.ituner.repositories.PodcastRepository
import com.garlano.ituner.repositories.search.SearchRepository
import com.garlano.ituner.usecases.usercontent.UserContentUseCase
import com.garlano.mytuner.dataprovider.api.ApiClient
import com.garlano.mytuner.standin.RadioApiServer
import com.tordato.countryradios.base.viewmodel.ViewModelState
import kotlinx.coroutines.Dispatchers
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SearchResultsViewModelTest {
    private val server = RadioApiServer()
    private lateinit var viewModel: SearchResultsViewModel

    @Before
    fun setUp() {
        // Starts the server and sends every API client request to it; tearDown stops it.
        ApiClient.baseUrl = server.start().baseUrl
        val userContent = UserContentUseCase(ContentRepository(), PodcastRepository, AppServices.instance.analyticsTracker)
        viewModel = SearchResultsViewModel(SearchRepository.INSTANCE, userContent, Dispatchers.Unconfined)
    }

    @After
    fun tearDown() = server.stop()

    /**
     * The cast throws when the state is not Success, failing the test there.
     */
    private fun results() = (viewModel.searchResults.value as ViewModelState.Success).data

    @Test
    fun aQueryListsTheServersStationsAndPodcastsAndIsReported() {
        viewModel.search("jazz", false)

        assertEquals(listOf("Jazz Nocturno FM"), results().stations.map { it.title })
        assertEquals(listOf("Jazz Stories"), results().podcasts.map { it.title })
        // The search is reported to the server after the results are fetched, as the last request.
        assertTrue(server.requests.last().startsWith("/search/report "))
    }

    @Test
    fun theSameQueryIsNotSearchedAgainUnlessForced() {
        viewModel.search("radio", false)
        viewModel.search("radio", false)
        // A search makes two requests, the query and its report, so 2 means the repeated query
        // sent nothing; the forced one adds 2 more, giving 4.
        assertEquals(2, server.requests.size)
        viewModel.search("radio", true)
        assertEquals(4, server.requests.size)
    }

    @Test
    fun aBlankQueryMakesNoRequestAndShowsNothing() {
        viewModel.search("   ", false)
        // A blank query still ends in Success, with empty stations and podcasts.
        assertTrue(results().stations.isEmpty() && results().podcasts.isEmpty())
        assertTrue(server.requests.isEmpty())
    }

    @Test
    fun aServerErrorEndsTheSearchInError() {
        server.failing = true
        viewModel.search("jazz", false)
        assertTrue(viewModel.searchResults.value is ViewModelState.Error)
    }

    @Test
    fun seeAllIsHandledOnce() {
        val seen = mutableListOf<SearchUiAction>()
        viewModel.uiActions.observeForever { seen += it }
        viewModel.onShowContentType(2)
        // The first observed action carries the requested content type, 2.
        assertEquals(2, (seen[0] as SearchUiAction.ShowContentType).contentType)
        // After being handled, uiActions holds Other, so a new observer does not get the same
        // action again.
        assertEquals(SearchUiAction.Other, viewModel.uiActions.value)
    }
}
