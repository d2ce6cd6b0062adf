/*
 * Holds the per-network adapter components gathered at initialization, each map keyed by
 * AdNetwork, together with the renderer configuration. The field names do not describe their value
 * types. Go by the declared types: AdapterInitializer, BidderAdapter, AdLoaderFactory,
 * InterstitialLoaderFactory, AdapterInfo and AdapterListener. Only the first four maps and
 * rendererConfig have getters.
 */
package io.cloudx.sdk.internal.initialization;

import io.cloudx.sdk.adapter.AdLoaderFactory;
import io.cloudx.sdk.adapter.AdapterInfo;
import io.cloudx.sdk.adapter.AdapterInitializer;
import io.cloudx.sdk.adapter.AdapterListener;
import io.cloudx.sdk.adapter.BidderAdapter;
import io.cloudx.sdk.adapter.InterstitialLoaderFactory;
import io.cloudx.sdk.internal.AdNetwork;

import java.util.Map;

public final class InitializationData {
    public final Map<AdNetwork, AdapterInitializer> networkSdkVersions;
    public final Map<AdNetwork, BidderAdapter> adapterClasses;
    public final Map<AdNetwork, AdLoaderFactory> adapterVersions;
    public final Map<AdNetwork, InterstitialLoaderFactory> networkNames;
    public final Map<AdNetwork, AdapterInfo> adapterProperties;
    public final Map<AdNetwork, AdapterListener> adapterLabels;
    public final RendererConfig rendererConfig;

    /**
     * Stores each map reference as given, without copying, so later changes to a passed map show
     * through this object.
     */
    public InitializationData(Map<AdNetwork, AdapterInitializer> networkSdkVersions, Map<AdNetwork, BidderAdapter> adapterClasses, Map<AdNetwork, AdLoaderFactory> adapterVersions, Map<AdNetwork, InterstitialLoaderFactory> networkNames, Map<AdNetwork, AdapterInfo> adapterProperties, Map<AdNetwork, AdapterListener> adapterLabels, RendererConfig rendererConfig) {
        this.networkSdkVersions = networkSdkVersions;
        this.adapterClasses = adapterClasses;
        this.adapterVersions = adapterVersions;
        this.networkNames = networkNames;
        this.adapterProperties = adapterProperties;
        this.adapterLabels = adapterLabels;
        this.rendererConfig = rendererConfig;
    }

    public final Map<AdNetwork, BidderAdapter> getAdapterClasses() {
        return this.adapterClasses;
    }

    public final Map<AdNetwork, AdLoaderFactory> getAdapterVersions() {
        return this.adapterVersions;
    }

    public final Map<AdNetwork, AdapterInitializer> getNetworkSdkVersions() {
        return this.networkSdkVersions;
    }

    public final Map<AdNetwork, InterstitialLoaderFactory> getNetworkNames() {
        return this.networkNames;
    }

    public final RendererConfig getRendererConfig() {
        return this.rendererConfig;
    }
}
