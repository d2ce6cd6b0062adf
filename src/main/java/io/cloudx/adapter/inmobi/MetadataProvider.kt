package io.cloudx.adapter.inmobi

import androidx.annotation.Keep
import io.cloudx.sdk.adapter.VersionInfo

/**
 * Version metadata for the InMobi adapter and Ads SDK.
 *
 * Provides version strings for the adapter and the InMobi SDK.
 * This object is annotated with `@Keep` to prevent obfuscation or removal by ProGuard/R8.
 */
@Keep
internal object MetadataProvider : VersionInfo {

    /**
     * The version of this CloudX InMobi Android adapter implementation.
     */
    override fun getAdapterVersion(): String = "3.2.0"

    /**
     * The version of the InMobi Ads SDK used by this adapter.
     */
    override fun getNetworkSdkVersion(): String = "11.1.1"
}
