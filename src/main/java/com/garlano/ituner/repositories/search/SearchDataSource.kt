package com.garlano.ituner.repositories.search

/** Where the search screens get their results and report their searches. */
interface SearchDataSource {
    /** The best match for the query; empty for a blank query, null when the search fails. */
    fun search(query: String, source: String?): SearchResult?

    /** Every match for the query as the app's items; empty for a blank query. */
    fun searchAll(query: String, source: String?): List<*>

    fun reportSearch(query: String, resultCount: Int, searchType: SearchType, durationMs: Long)
}
