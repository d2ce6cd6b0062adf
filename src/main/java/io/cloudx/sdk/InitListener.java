/*
 * Callback for the outcome of SDK initialization: config or error.
 */
package io.cloudx.sdk;

import org.jetbrains.annotations.NotNull;

public interface InitListener {
    void onInitSucceeded(@NotNull SdkConfig config);

    void onInitFailed(@NotNull AdError error);
}
