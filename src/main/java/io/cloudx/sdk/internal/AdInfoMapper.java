package io.cloudx.sdk.internal;

import io.cloudx.sdk.AdFormat;
import io.cloudx.sdk.AdInfo;

/**
 * Builds a CloudXAdDto from any AdInfo, copying the format, ad unit, placements, network name and
 * revenue.
 */
public abstract class AdInfoMapper {
    /**
     * A null original fails at the first getter with a NullPointerException.
     */
    static public AdInfo copyAdInfo(AdInfo original) {
        AdFormat adFormat = original.getAdFormat();
        String adUnitId = original.getAdUnitId();
        String placement = original.getPlacement();
        String networkName = original.getNetworkName();
        String networkPlacement = original.getNetworkPlacement();
        double revenue = original.getRevenue();
        original.getNativeAd();
        // The last argument is null, so the copy never carries a native ad, whatever the original
        // held.
        return new CloudXAdDto(
                adFormat,
                adUnitId,
                placement,
                networkName,
                networkPlacement,
                revenue,
                null
        );
    }
}
