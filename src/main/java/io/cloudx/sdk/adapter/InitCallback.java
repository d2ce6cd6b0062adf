package io.cloudx.sdk.adapter;

import io.cloudx.sdk.AdError;

import org.jetbrains.annotations.NotNull;

public interface InitCallback {
    /**
     * Success takes no data; failure carries a non-null AdError.
     */
    void onInitialized();

    void onInitFailed(@NotNull AdError error);
}
