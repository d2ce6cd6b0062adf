/*
 * Groups the banner and interstitial adapter factories with a RendererVersion. The constructor
 * takes them in that order and stores them as the primary, secondary and tertiary fields. Getters
 * exist only for the first two.
 */
package io.cloudx.sdk.internal.initialization;

import io.cloudx.sdk.internal.renderer.BannerAdapterFactory;
import io.cloudx.sdk.internal.renderer.InterstitialAdapterFactory;
import io.cloudx.sdk.internal.renderer.RendererVersion;

public final class RendererConfig {
    public final BannerAdapterFactory primaryRenderer;
    public final InterstitialAdapterFactory secondaryRenderer;
    public final RendererVersion tertiaryRenderer;

    public RendererConfig(BannerAdapterFactory bannerAdapterFactory, InterstitialAdapterFactory interstitialAdapterFactory, RendererVersion rendererVersion) {
        this.primaryRenderer = bannerAdapterFactory;
        this.secondaryRenderer = interstitialAdapterFactory;
        this.tertiaryRenderer = rendererVersion;
    }

    public final BannerAdapterFactory getPrimaryRenderer() {
        return this.primaryRenderer;
    }

    public final InterstitialAdapterFactory getSecondaryRenderer() {
        return this.secondaryRenderer;
    }
}
