package sdk.network.data.remote.network

import org.json.JSONObject
import sdk.network.JsonUtils
import sdk.network.data.remote.model.NetworkInfoDto
import sdk.network.data.remote.model.RemoteConfigurationDto

/**
 * The backend calls of the SDK.
 */
object HiveApi {
    /** What the backend sees of the network the device is on. */
    fun getNetworkInfo(): Result<NetworkInfoDto> = runCatching {
        val json = JSONObject(HiveApiClient.request("GET", "/network-info"))
        NetworkInfoDto(
            ip = json.optString("ip").ifEmpty { null },
            isp = json.optString("isp").ifEmpty { null },
            asn = json.optString("asn").ifEmpty { null },
            country = json.optString("country").ifEmpty { null }
        )
    }

    /** The SDK's configuration; parts the backend leaves out take their defaults. */
    fun getConfig(): Result<RemoteConfigurationDto> = runCatching {
        JsonUtils.fromJson(HiveApiClient.request("GET", "/config"), RemoteConfigurationDto::class.java)!!
    }

    /** Posts a JSON array of measurements; success means the backend stored them. */
    fun uploadMeasurements(json: String): Result<Unit> = runCatching {
        HiveApiClient.request("POST", "/measurements", json)
        Unit
    }
}
