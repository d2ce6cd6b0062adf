/*
 * Bid request context that carries the callback for bid results and the ad format being bid on.
 */
package io.cloudx.sdk.adapter;

import io.cloudx.sdk.AdFormat;

import org.jetbrains.annotations.NotNull;

public interface BidRequest extends AdapterContext {
    @NotNull BidderCallback getCallback();
    @NotNull AdFormat getAdFormat();
}
