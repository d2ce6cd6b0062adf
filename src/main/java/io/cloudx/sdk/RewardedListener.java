/*
 * Rewarded-ad callbacks; adds nothing to the fullscreen listener methods.
 */
package io.cloudx.sdk;

public interface RewardedListener extends FullscreenListener {
}
