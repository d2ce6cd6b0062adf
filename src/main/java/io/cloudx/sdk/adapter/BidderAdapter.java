package io.cloudx.sdk.adapter;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Map;

public interface BidderAdapter {
    void provideExtras(@NotNull BidRequest bidRequest);

    @NotNull ThreadRequirement getExtrasThreadRequirement();

    /**
     * Nullable: null means there are no bidder params.
     */
    @Nullable Map<String, Object> provideBidderParams();

    /**
     * Static fallbacks for the interface methods: ANY thread for extras, null bidder params.
     */
    abstract class BidderAdapterDefaults {
        static public ThreadRequirement getExtrasThreadRequirement(BidderAdapter self) {
            return ThreadRequirement.Companion.getAny();
        }

        static public Map<String, Object> provideBidderParams(BidderAdapter self) {
            return null;
        }
    }
}
