/*
 * Reports fixed version strings for this adapter and the Meta SDK it targets.
 */
package io.cloudx.adapter.meta

import androidx.annotation.Keep
import io.cloudx.sdk.adapter.VersionInfo

@Keep
internal object MetadataProvider : VersionInfo {
    override fun getAdapterVersion(): String = "3.2.0"
    override fun getNetworkSdkVersion(): String = "6.21.0"
}
