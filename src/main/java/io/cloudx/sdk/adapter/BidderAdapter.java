/*
 * Lets an adapter contribute data to bidding. provideExtras receives a BidRequest that carries its
 * BidderCallback and AdFormat. The two default methods delegate to static helpers: one declares
 * that any thread is acceptable, and the other supplies no bidder params.
 */
package io.cloudx.sdk.adapter;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Map;

public interface BidderAdapter {
    void provideExtras(@NotNull BidRequest bidRequest);

    /**
     * Defaults to ANY, unlike AdapterInitializer, whose default is MAIN.
     */
    @NotNull default ThreadRequirement getExtrasThreadRequirement() {
        return BidderAdapterDefaults.getExtrasThreadRequirement(this);
    }

    /**
     * Returns null by default, so callers must handle a missing map, not just an empty one.
     */
    @Nullable default Map<String, Object> provideBidderParams() {
        return BidderAdapterDefaults.provideBidderParams(this);
    }

    abstract class BidderAdapterDefaults {
        static public ThreadRequirement getExtrasThreadRequirement(BidderAdapter self) {
            return ThreadRequirement.Companion.getAny();
        }

        static public Map<String, Object> provideBidderParams(BidderAdapter self) {
            return null;
        }
    }
}
