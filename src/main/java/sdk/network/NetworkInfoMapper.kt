package sdk.network

import sdk.data.model.network.NetworkInfo
import sdk.network.data.remote.model.NetworkInfoDto
import sdk.network.data.remote.model.PrivacyConfig

/**
 * Turns the backend's network info into the stored model, dropping the public IP unless the
 * privacy config allows it.
 */
object NetworkInfoMapper {
    fun map(info: NetworkInfoDto, privacyConfig: PrivacyConfig): NetworkInfo = NetworkInfo(
        ip = if (privacyConfig.collectIp) info.ip else null,
        isp = info.isp,
        asn = info.asn,
        country = info.country
    )
}
