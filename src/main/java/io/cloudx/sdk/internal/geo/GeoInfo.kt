/*
 * Holds geo header maps and derives country, coordinates and region flags from fixed keys in the
 * raw map; a missing key gives null or false, and empty supplies one shared instance with empty
 * maps.
 */
package io.cloudx.sdk.internal.geo

internal data class GeoInfo(
    val processedGeoInfo: Map<String, String>,
    val rawGeoInfo: Map<String, String>,
    val hashedGeoIp: String?
) {

    val countryIso3: String?
        get() = rawGeoInfo["cloudfront-viewer-country-iso3"]

    val latitude: Float?
        get() = rawGeoInfo["cloudfront-viewer-latitude"]?.toFloatOrNull()

    val longitude: Float?
        get() = rawGeoInfo["cloudfront-viewer-longitude"]?.toFloatOrNull()

    val isCalifornia: Boolean
        get() = isUsa && rawGeoInfo["cloudfront-viewer-country-region"]
            .equals("CA", ignoreCase = true)

    val isGdprApplies: Boolean
        get() = rawGeoInfo["gdpr-applies"].equals("true", ignoreCase = true)

    val isUsa: Boolean
        get() = rawGeoInfo["cloudfront-viewer-country-iso3"]
            .equals("USA", ignoreCase = true)

    companion object Factory {
        private val EMPTY = GeoInfo(
            processedGeoInfo = emptyMap(),
            rawGeoInfo = emptyMap(),
            hashedGeoIp = null
        )

        val empty: GeoInfo
            get() = EMPTY
    }

}
