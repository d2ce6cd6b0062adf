package io.cloudx.sdk.internal.ads;

import io.cloudx.sdk.Logger;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Holds key-value pairs that publishers attach to bid requests.
 */
public final class BidRequestExtras {
    /**
     * The tag is fixed, so log lines from every instance share it.
     */
    public final Logger logger = io.cloudx.sdk.internal.Logger.instance.buildTagOnly("PubBidRequestExtras");
    /**
     * This map rejects null keys and values, so extras cannot hold a null entry.
     */
    public final ConcurrentHashMap<String, Object> extras = new ConcurrentHashMap<>();

    public BidRequestExtras() {
    }

    // Returns a snapshot copy of the extras
    public final Map<String, Object> getExtras() {
        return new HashMap<>(extras);
    }
}
