/*
 * Adds a SharedFlow of banner events to the controller contract, and gives a static default helper
 * that defers to AdController's.
 */
package io.cloudx.sdk.internal.ads.banner;

import io.cloudx.sdk.NativeAd;
import io.cloudx.sdk.internal.ads.AdController;

import kotlinx.coroutines.flow.SharedFlow;

public interface BannerAd2 extends AdController {
    SharedFlow getEvent();

    public abstract class Defaults {
        public static NativeAd emptyResult(BannerAd2 bannerAd2) {
            // Delegates so that any side effect of the base default still runs before null is
            // returned.
            AdController.Defaults.emptyResult(bannerAd2);
            return null;
        }
    }
}
