package com.garlano.ituner.repositories.search

/** The best match of a search: its title, subtitle and artwork URL; all null when nothing matched. */
data class SearchResult @JvmOverloads constructor(
    val title: String? = null,
    val subtitle: String? = null,
    val url: String? = null,
)
