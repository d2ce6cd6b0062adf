/*
 * Describes a loaded ad: unit, format, network, placement, revenue and an optional native ad.
 */
package io.cloudx.sdk;

public interface AdInfo {
    // Default implementation of getNativeAd().
    abstract class AdInfoDefaults {
        /**
         * Always returns null; implementations with no native ad can delegate here.
         */
        public static NativeAd defaultNativeAd(AdInfo adInfo) {
            return null;
        }
    }

    String getAdUnitId();

    AdFormat getAdFormat();

    String getNetworkName();

    String getNetworkPlacement();

    String getPlacement();

    double getRevenue();

    NativeAd getNativeAd();
}
