package io.cloudx.sdk.internal.ilrd.model

/** Normalized ILRD payload. */
internal data class IlrdEvent(
    val accountId: String,
    val sessionId: String,
    val os: String,
    val sdkVersion: String,
    val cxAuctionId: String?,
    val cxAdUnitId: String?,
    val providerEvent: IlrdProviderEvent,
)
