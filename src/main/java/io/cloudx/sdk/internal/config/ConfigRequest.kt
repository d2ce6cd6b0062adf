/*
 * Holds the app, device, SDK, advertising-ID and adapter data that ConfigClient serializes into
 * the body of the config request.
 */
package io.cloudx.sdk.internal.config

import io.cloudx.sdk.internal.initialization.AdapterMetadata

internal data class ConfigRequest(
    val bundle: String,
    val os: String,
    val osVersion: String,
    val deviceModel: String,
    val deviceManufacturer: String,
    val sdkVersion: String,
    val pluginVersion: String?,
    val advertisingId: String,
    val ifv: String?,
    val dnt: Boolean,
    val adapterMetadata: List<AdapterMetadata>
)
