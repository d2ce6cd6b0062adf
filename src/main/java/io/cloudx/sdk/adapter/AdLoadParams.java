/*
 * Load request that adds a load callback and an ad size to the AdapterRequest fields.
 */
package io.cloudx.sdk.adapter;

public interface AdLoadParams extends AdapterRequest {
    AdListener2 getLoadCallback();

    AdSize2 getAdSize();
}
