/*
 * Describes the JSON bodies the server returns as plain classes that Moshi maps through the @Json
 * key names, so snake_case keys land in camelCase properties. Each top-level response extends
 * BaseResponse, so it also carries error_code and error_message beside its payload. Nested types
 * such as home tabs and items, podcasts, episodes, radio metadata and search results are reused
 * inside those responses. Property initial values act as defaults: a key absent from the JSON
 * leaves the initial value in place, because the episode adapter overwrites only the fields it
 * read.
 */
package com.garlano.mytuner.dataprovider.api

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

class APIResponse {

    /**
     * Open so every response class can inherit the error fields; with no error_code key the code
     * stays 0 and the message stays empty.
     */
    @JsonClass(generateAdapter = true)
    open class BaseResponse {
        @Json(name = "error_code")
        var errorCode: Int = 0
        @Json(name = "error_message")
        var errorMessage: String = ""
    }

    @JsonClass(generateAdapter = true)
    class Geolocation : BaseResponse() {
        @Json(name = "latitude")
        var latitude: Double = 0.0
        @Json(name = "longitude")
        var longitude: Double = 0.0
        @Json(name = "geolocation_codes")
        var codes: Array<String> = arrayOf()
        @Json(name = "country_code")
        var countryCode: String? = null
    }

    /**
     * Built through its constructor, so each absent key falls back to the parameter default: 0 for
     * ids, false for the flag and an empty string for text.
     */
    @JsonClass(generateAdapter = true)
    data class RadioMetadata(
            @Json(name = "radio_id") val radioId: Long = 0,
            @Json(name = "no_metadata_available") val noMetadataAvailable: Boolean = false,
            @Json(name = "itunes_song_id") val itunesSongId: Long = 0,
            @Json(name = "artwork_url_small") val artworkUrlSmall: String = "",
            @Json(name = "artwork_url_large") val artworkUrlLarge: String = "",
            @Json(name = "artist_name") val artistName: String = "",
            @Json(name = "preview_url") val previewUrl: String = "",
            @Json(name = "track_name") val trackName: String = "",
            @Json(name = "metadata") val metadata: String = ""
    )

    @JsonClass(generateAdapter = true)
    class Home : BaseResponse() {
        @Json(name = "tabs")
        var tabs: List<HomeTab> = emptyList()
    }

    @JsonClass(generateAdapter = true)
    class HomeTab {
        @Json(name = "key")
        var key: String = ""
        @Json(name = "name")
        var name: String = ""
        @Json(name = "list")
        var tabItems: List<HomeTabItem> = emptyList()
    }

    /**
     * Both properties are nullable and read independently, so an item may carry a radio id, a
     * podcast, both or neither; readers must check which is set.
     */
    @JsonClass(generateAdapter = true)
    class HomeTabItem {
        @Json(name = "radio")
        var radioId: Long? = null
        @Json(name = "podcast")
        var podcast: APIResponse.APIPodcast? = null
    }

    @JsonClass(generateAdapter = true)
    class Metadata : BaseResponse() {
        @Json(name = "radios_metadata")
        var radiosMetadata: List<RadioMetadata>? = null
    }

    @JsonClass(generateAdapter = true)
    class PodcastTops : BaseResponse() {
        @Json(name = "tops")
        var podcasts: List<APIResponse.APIPodcast>? = null
    }

    @JsonClass(generateAdapter = true)
    class PodcastInfo : BaseResponse() {
        @Json(name = "podcast")
        var podcast: APIResponse.APIPodcastInfo? = null
    }

    @JsonClass(generateAdapter = true)
    class PodcastEpisodes : BaseResponse() {
        @Json(name = "episodes")
        var episodes: List<APIResponse.APIPodcastEpisode>? = null
    }

    /* Podcast Domain Entities */

    @JsonClass(generateAdapter = true)
    class APIPodcast {
        @Json(name = "podcast_id")
        var id: Long = 0
        @Json(name = "name")
        var name: String = ""
        @Json(name = "artist_name")
        var artistName: String = ""
        @Json(name = "artwork_url")
        var artworkUrl: String = ""
        @Json(name = "position")
        var position: Int = 0
    }

    @JsonClass(generateAdapter = true)
    class APIPodcastInfo {
        @Json(name = "podcast_id")
        var id: Long = 0
        @Json(name = "name")
        var name: String? = null
        @Json(name = "description")
        var description: String? = null
        @Json(name = "artist_name")
        var artistName: String? = null
        @Json(name = "artwork_url")
        var artworkUrl: String? = null
        @Json(name = "position")
        var position: Int = 0
    }

    @JsonClass(generateAdapter = true)
    class APIPodcastEpisode {
        @Json(name = "id")
        var id: Long = 0
        @Json(name = "rank")
        var ranking: Long = 0
        @Json(name = "title")
        var title: String? = null
        /**
         * Read from the parsed_date key as a whole number; it is 0 when the key is absent.
         */
        @Json(name = "parsed_date")
        var parsedDateSeconds: Long = 0
        @Json(name = "media_url")
        var mediaUrl: String? = null
    }

    @JsonClass(generateAdapter = true)
    class RegisterDevice : BaseResponse() {
        @Json(name = "device_token")
        var deviceToken: String? = null
    }

    @JsonClass(generateAdapter = true)
    class Search : BaseResponse() {
        @Json(name = "search_results")
        var searchResults: List<APIResponse.SearchResult>? = null
        @Json(name = "search_uuid")
        var searchUuid: String? = null
    }

    @JsonClass(generateAdapter = true)
    class SearchResult {
        @Json(name = "id")
        var id: Long = 0
        @Json(name = "name")
        var name: String = ""
        @Json(name = "artist_name")
        var artistName: String = ""
        @Json(name = "artwork_url")
        var artworkUrl: String = ""
        @Json(name = "type")
        var type: String = ""
    }
}
