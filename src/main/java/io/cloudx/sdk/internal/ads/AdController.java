/*
 * Defines the ad controller contract: it joins event access, destruction and ad info with a
 * suspending prepare step, and adds a static helper that yields no native ad.
 */
package io.cloudx.sdk.internal.ads;

import io.cloudx.sdk.AdInfo;
import io.cloudx.sdk.Destroyable;
import io.cloudx.sdk.NativeAd;

import kotlin.coroutines.Continuation;

public interface AdController extends AdEvents, Destroyable, AdInfo {

    /**
     * Follows the Kotlin suspend convention: the Boolean arrives through the continuation, or the
     * method returns it directly.
     */
    Object prepare(Continuation<? super Boolean> continuation);

    public abstract class Defaults {
        public static NativeAd emptyResult(AdController adController) {
            // Runs the AdInfo default for this controller and discards its result, so the helper
            // returns null whenever that call returns.
            AdInfo.AdInfoDefaults.defaultNativeAd(adController);
            return null;
        }
    }
}
