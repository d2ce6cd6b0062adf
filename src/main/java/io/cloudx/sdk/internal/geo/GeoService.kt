/*
 * Builds a GeoInfo from the headers the geo API returns. fetchGeoInfo calls geoApi, and on success
 * buildGeoInfo renames selected headers through headerMapping and hashes the forwarded client
 * address header. A failed fetch gives GeoInfo.empty instead of an error.
 */
package io.cloudx.sdk.internal.geo

import io.cloudx.sdk.internal.Logger
import io.cloudx.sdk.internal.util.Result
import io.cloudx.sdk.internal.util.hash

internal class GeoService(
    private val headerMapping: Map<String, String>,
    private val geoApi: GeoApi,
) {

    private val logger = Logger.buildTagOnly("GeoService")

    fun getGeoIpHash(headers: Map<String, String>): String? {
        // Returns null when the header is absent. The lookup is an exact, case-sensitive key
        // match.
        return headers["x-amzn-remapped-x-forwarded-for"]?.let { hash(it) }
    }

    suspend fun fetchGeoInfo(): GeoInfo {
        val result = when (val response = geoApi.fetchGeoInfo()) {
            is Result.Success -> Result.Success(buildGeoInfo(response.value))
            is Result.Failure -> response
        }
        // A failed fetch never throws here; callers get GeoInfo.empty instead.
        return result.getOrNull() ?: GeoInfo.empty
    }

    fun mapGeoHeaders(headers: Map<String, String>): Map<String, String> {
        // Only source keys present in the input reach the output. For example, mapping {a→x, b→y}
        // over headers {a=1} gives {x=1}. If two source keys share a destKey, toMap keeps the
        // later pair.
        return headerMapping.mapNotNull { (sourceKey, destKey) ->
            headers[sourceKey]?.let { value -> destKey to value }
        }.toMap()
    }

    fun buildGeoInfo(headers: Map<String, String>): GeoInfo {
        val geoHeaders = mapGeoHeaders(headers)
        val geoIpHash = getGeoIpHash(headers)

        logger.info("Mapped ${geoHeaders.size} geo headers: $geoHeaders")
        logger.info("Geo IP hash: ${geoIpHash ?: "(none)"}")

        // rawGeoInfo keeps every received header alongside the mapped subset.
        return GeoInfo(
            processedGeoInfo = geoHeaders,
            rawGeoInfo = headers,
            hashedGeoIp = geoIpHash
        )
    }
}
