package io.cloudx.sdk.adapter;

import org.jetbrains.annotations.NotNull;

/**
 * Unlike AdLoaderFactory, returns an AdLoaderInstance that can show as well as load.
 */
public interface InterstitialLoaderFactory {
    /**
     * @param interstitialLoadParams - some relevant parameters required for creating a new ad loader instance.
     */
    @NotNull AdLoaderInstance create(@NotNull InterstitialLoadParams interstitialLoadParams);
}
