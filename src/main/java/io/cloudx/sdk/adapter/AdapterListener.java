package io.cloudx.sdk.adapter;

/**
 * A network's native factory: builds the adapter for one native request.
 */
public interface AdapterListener {
    AdapterLifecycle create(BannerAdapterRequest params);
}
