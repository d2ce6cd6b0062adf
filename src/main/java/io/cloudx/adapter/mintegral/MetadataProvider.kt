package io.cloudx.adapter.mintegral

import androidx.annotation.Keep
import io.cloudx.sdk.adapter.VersionInfo

/**
 * Version information for Mintegral adapter.
 */
@Keep
internal object MetadataProvider : VersionInfo {
    // Network SDK version
    override fun getNetworkSdkVersion(): String = "17.0.91"

    // Adapter version
    override fun getAdapterVersion(): String = "3.2.0"
}
