package io.bidmachine.rendering.internal.detector.brokencreative;

import android.view.View;

/**
 * Tells whether a loaded creative shows nothing usable.
 */
public interface BrokenCreativeDetector {

    boolean isBroken(View view);
}
