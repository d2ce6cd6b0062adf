package io.cloudx.adapter.mintegral

import androidx.annotation.Keep
import io.cloudx.sdk.adapter.VersionInfo

/**
 * Version information for Mintegral adapter.
 */
@Keep
internal object MetadataProvider : VersionInfo {
    // Network SDK version
    override val networkSdkVersion = "17.0.91"

    // Adapter version
    override val adapterVersion = "3.2.0"
}
