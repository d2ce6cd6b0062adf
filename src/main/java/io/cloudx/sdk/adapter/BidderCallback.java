/*
 * Receives a bid outcome: a non-null parameter map on success, or a non-null AdError on failure.
 */
package io.cloudx.sdk.adapter;

import io.cloudx.sdk.AdError;

import org.jetbrains.annotations.NotNull;

import java.util.Map;

public interface BidderCallback {
    void onBidReceived(@NotNull Map<String, Object> bidderParams);
    void onBidFailed(@NotNull AdError adError2);
}
