/*
 * Runs the search repository against a local radio API server whose base URL is installed in the
 * API client before each test. The server is stopped after each test. The tests cover listing
 * stations and podcasts, whitespace in the best match, blank queries and a server error.
 */
package com.garlano.ituner.repositories.search

import com.garlano.ituner.AppServices
import com.garlano.mytuner.dataprovider.api.ApiClient
import com.garlano.mytuner.dataprovider.db.objects.MediaItem
import com.garlano.mytuner.dataprovider.db.objects.PlayableRecord
import com.garlano.mytuner.dataprovider.db.objects.Podcast
import com.garlano.mytuner.standin.RadioApiServer
import java.io.IOException
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SearchRepositoryTest {
    /**
     * JUnit builds a new test instance for each test, so each test gets its own server, with its
     * own request list and failing flag.
     */
    private val server = RadioApiServer()

    @Before
    fun setUp() {
        ApiClient.baseUrl = server.start().baseUrl
    }

    @After
    fun tearDown() = server.stop()

    @Test
    fun searchAllListsTheServersStationsAndPodcastsAndKeepsTheStations() {
        val items = SearchRepository.INSTANCE.searchAll("jazz", "search")

        assertEquals(listOf("Jazz Nocturno FM", "Jazz Stories"), items.map { (it as MediaItem).title })
        assertTrue(items[0] is PlayableRecord)
        assertTrue(items[1] is Podcast)
        // Listing also stores the station, so its record with id 1005 can then be read from the
        // app database.
        assertNotNull(PlayableRecord.findById(AppServices.instance.database, 1005))
    }

    @Test
    fun bestMatchCollapsesWhitespaceAndNothingMatchingGivesNoResult() {
        assertEquals(SearchResult("Radio Sonora", "Guatemala City", ""), SearchRepository.INSTANCE.search("radio \t sonora", null))
        // A query matching nothing gives null from search but an empty list, not null, from
        // searchAll.
        assertNull(SearchRepository.INSTANCE.search("zzz", null))
        assertTrue(SearchRepository.INSTANCE.searchAll("zzz", null).isEmpty())
    }

    @Test
    fun blankQueryMakesNoRequest() {
        assertEquals(SearchResult(), SearchRepository.INSTANCE.search("  ", null))
        assertTrue(SearchRepository.INSTANCE.searchAll("", null).isEmpty())
        // This is checked after both calls, so it shows that neither blank query reached the
        // server.
        assertTrue(server.requests.isEmpty())
    }

    @Test
    fun serverErrorFailsTheListAndGivesNoBestMatch() {
        server.failing = true
        // The two calls differ on failure: searchAll passes the IOException up, while search
        // swallows it and gives null.
        assertThrows(IOException::class.java) { SearchRepository.INSTANCE.searchAll("jazz", null) }
        assertNull(SearchRepository.INSTANCE.search("jazz", null))
    }
}
