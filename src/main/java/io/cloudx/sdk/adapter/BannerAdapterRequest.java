/*
 * Banner request that adds an error listener, which may be null.
 */
package io.cloudx.sdk.adapter;

import org.jetbrains.annotations.Nullable;

public interface BannerAdapterRequest extends AdapterRequest {

    @Nullable
    BannerErrorListener getBannerCallback();

}
