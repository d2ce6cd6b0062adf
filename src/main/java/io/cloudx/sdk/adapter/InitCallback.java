package io.cloudx.sdk.adapter;

import io.cloudx.sdk.AdError2;

import org.jetbrains.annotations.NotNull;

public interface InitCallback {
    /**
     * Success takes no data; failure carries a non-null AdError2.
     */
    void onInitialized();

    void onInitFailed(@NotNull AdError2 error);
}
