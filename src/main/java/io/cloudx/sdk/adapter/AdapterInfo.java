package io.cloudx.sdk.adapter;

/**
 * A network's rewarded factory: builds the ad context for one rewarded request.
 */
public interface AdapterInfo {
    AdapterAdContext create(InterstitialAdapterRequest params);
}
