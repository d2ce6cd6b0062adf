/*
 * Callback through which an adapter reports an AdError with an optional extras Bundle. A static
 * helper lets callers invoke it with extras left out, in which case null is passed.
 */
package io.cloudx.sdk.adapter;

import android.os.Bundle;

import io.cloudx.sdk.AdError;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface AdErrorListener {
    void onAdError(@NotNull AdError adError2, @Nullable Bundle extras);

    abstract class AdErrorDefaults {
        static public void onAdError$default(
                AdErrorListener adErrorListener,
                AdError adError2,
                Bundle extras,
                int mask,
                Object superMarker
        ) {
            // A non-null superMarker marks a super call, which this helper rejects with
            // UnsupportedOperationException instead of dispatching.
            if (superMarker != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: onAdError");
            }
            else {
                // Bit 2 set means extras was omitted, so it becomes null. For example, mask 2
                // yields onAdError(error, null), while mask 0 passes the given extras through
                // unchanged.
                if ((mask & 2) != 0) {
                    extras = null;
                }

                adErrorListener.onAdError(adError2, extras);
            }
        }
    }
}
