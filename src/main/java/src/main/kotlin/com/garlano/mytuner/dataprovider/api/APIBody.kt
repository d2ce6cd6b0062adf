/*
 * Declares the JSON request bodies sent to the API as Moshi data classes nested in APIBody. Each
 * property's @Json name sets the snake_case key on the wire, so renaming a Kotlin property leaves
 * the payload unchanged, but editing a name string changes it. Non-null properties must be present
 * and non-null when JSON is read into them. Nullable properties accept null.
 */
package com.garlano.mytuner.dataprovider.api

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * APIBody has no members of its own and only groups the body classes.
 */
class APIBody {
    /**
     * generateAdapter = true makes Moshi use a dedicated adapter class for this body, here
     * APIBody_HomeBodyJsonAdapter, instead of reflection.
     */
    @JsonClass(generateAdapter = true)
    data class HomeBody(
        @Json(name = "app_codename") val appCodename: String,
        @Json(name = "country_code") val countryCode: String,
        @Json(name = "locale") val locale: String,
        @Json(name = "user_token") val userToken: String,
        @Json(name = "device_token") val deviceToken: String,
        @Json(name = "top_type") val topType: String
    )

    /**
     * Only serialNumber, locale and countryCode may be null, and the screen dimensions are sent as
     * JSON integers.
     */
    @JsonClass(generateAdapter = true)
    data class RegisterDeviceBody(
        @Json(name = "serial_number") val serialNumber: String?,
        @Json(name = "device_type") val deviceType: String,
        @Json(name = "os_version") val osVersion: String,
        @Json(name = "locale") val locale: String?,
        @Json(name = "hardware_model") val hwModel: String,
        @Json(name = "screen_width") val screenWidth: Int,
        @Json(name = "screen_height") val screenHeight: Int,
        @Json(name = "country_code") val countryCode: String?,
        @Json(name = "app_codename") val appCodename: String,
        @Json(name = "app_version") val appVersion: String
    )

    /**
     * pushToken has a default, so callers may leave it out, while firebasePushToken must be passed
     * explicitly even when it is null.
     */
    @JsonClass(generateAdapter = true)
    data class RegisterPushTokenBody(
        @Json(name = "app_codename") val appCodename: String,
        @Json(name = "device_token") val deviceToken: String,
        @Json(name = "push_token") val pushToken: String = "",
        @Json(name = "firebase_push_token") val firebasePushToken: String?
    )

    @JsonClass(generateAdapter = true)
    data class SearchBody(
        @Json(name = "app_codename") val appCodename: String,
        @Json(name = "search_terms") val searchTerms: String,
        @Json(name = "country_code") val countryCode: String,
        @Json(name = "locale") val locale: String,
        @Json(name = "device_token") val deviceToken: String,
        @Json(name = "user_token") val userToken: String
    )


    /**
     * Two Kotlin names differ from their keys: clickedPosition is sent as clicked_result_number
     * and objectId as clicked_object_id.
     */
    @JsonClass(generateAdapter = true)
    data class SearchFeedbackBody(
        @Json(name = "app_codename") val appCodename: String,
        @Json(name = "search_uuid") val searchUuid: String,
        @Json(name = "clicked_result_number") val clickedPosition: Int,
        @Json(name = "clicked_object_type") val clickedObjectType: String,
        @Json(name = "clicked_object_id") val objectId: Long
    )

    /**
     * Every stats list is a list of untyped maps, so the keys inside each entry are not checked by
     * the type system, and any list may be null.
     */
    @JsonClass(generateAdapter = true)
    data class SyncStatsBody(
        @Json(name = "app_codename") val appCodename: String,
        @Json(name = "app_version") val appVersion: String,
        @Json(name = "device_token") val deviceToken: String,
        @Json(name = "user_token") val userToken: String?,
        @Json(name = "plays") val playbackStats: List<Map<String, Any>>?,
        @Json(name = "songs") val songStats: List<Map<String, Any>>?,
        @Json(name = "app_usage") val usageStats: List<Map<String, Any>>?,
        @Json(name = "podcasts") val podcastStats: List<Map<String, Any>>?,
        @Json(name = "volume_changes") val volumeChangeStats: List<Map<String, Any>>?
    )

}
