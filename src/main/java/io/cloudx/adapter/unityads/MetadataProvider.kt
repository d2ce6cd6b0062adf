/*
 * Reports fixed adapter and Unity Ads SDK version strings to the mediation SDK.
 */
package io.cloudx.adapter.unityads

import androidx.annotation.Keep
import io.cloudx.sdk.adapter.VersionInfo

@Keep
object MetadataProvider : VersionInfo {
    override fun getAdapterVersion(): String = "3.2.0"
    override fun getNetworkSdkVersion(): String = "4.17.0"

}
