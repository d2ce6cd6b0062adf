package io.cloudx.sdk;

/**
 * A banner listener that also hears when the banner's ad expands to full screen and collapses back.
 */
public interface AdListener2 extends AdListener {
    void onAdExpanded(AdInfo ad);

    void onAdCollapsed(AdInfo ad);
}
