package com.garlano.ituner.repositories.search

/** Which search a report is about: the full result list, or the single best match. */
enum class SearchType { ALL, BEST_MATCH }

object SearchTypeMapper {
    /** The name of the search type in the radio API's search reports. */
    @JvmStatic
    fun toApiValue(searchType: SearchType): String = when (searchType) {
        SearchType.ALL -> "all"
        SearchType.BEST_MATCH -> "best_match"
    }
}
