/*
 * Reports fixed network SDK and adapter version strings to the mediation SDK.
 */
package io.cloudx.adapter.ixnedor

import androidx.annotation.Keep
import io.cloudx.sdk.adapter.VersionInfo

@Keep
object MetadataProvider : VersionInfo {
    override fun getNetworkSdkVersion(): String = "0.0.14"
    override fun getAdapterVersion(): String = "3.2.0"
}
