package io.cloudx.sdk.internal.initialization;

import java.util.Map;

/**
 * Holds the per-network data gathered during initialization together with the renderer setup. The
 * references are final, but each map is stored as passed, without a copy, so later changes by the
 * caller show here.
 */
public final class InitializationData {
    public final Map networkSdkVersions;
    public final Map adapterClasses;
    public final Map adapterVersions;
    public final Map networkNames;
    public final Map adapterProperties;
    public final Map adapterLabels;
    public final RendererConfig rendererConfig;

    public InitializationData(Map networkSdkVersions, Map adapterClasses, Map adapterVersions, Map networkNames, Map adapterProperties, Map adapterLabels, RendererConfig rendererConfig) {
        this.networkSdkVersions = networkSdkVersions;
        this.adapterClasses = adapterClasses;
        this.adapterVersions = adapterVersions;
        this.networkNames = networkNames;
        this.adapterProperties = adapterProperties;
        this.adapterLabels = adapterLabels;
        this.rendererConfig = rendererConfig;
    }

    public final Map getAdapterClasses() {
        return this.adapterClasses;
    }

    public final Map getAdapterVersions() {
        return this.adapterVersions;
    }

    public final Map getNetworkSdkVersions() {
        return this.networkSdkVersions;
    }

    public final Map getNetworkNames() {
        return this.networkNames;
    }

    public final RendererConfig getRendererConfig() {
        return this.rendererConfig;
    }
}
