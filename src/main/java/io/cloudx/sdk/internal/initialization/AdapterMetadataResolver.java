/*
 * Builds the list of adapter metadata by probing, for each known AdNetwork, a class named by the
 * network's package prefix plus "MetadataProvider". A network is kept only when that class loads
 * through AdapterLoader and its INSTANCE is a VersionInfo. The result is in AdNetwork.getAll order
 * and may be empty.
 */
package io.cloudx.sdk.internal.initialization;

import io.cloudx.sdk.Logger;
import io.cloudx.sdk.adapter.VersionInfo;
import io.cloudx.sdk.internal.AdNetwork;
import io.cloudx.sdk.internal.AdNetworkUtilsKt;

import java.util.ArrayList;
import java.util.List;

public final class AdapterMetadataResolver {
    public final Logger logger = io.cloudx.sdk.internal.Logger.instance.buildTagOnly("AdapterMetadataResolver");

    public final List<AdapterMetadata> resolveAdapters() {
        Iterable<AdNetwork> networks = (Iterable<AdNetwork>) AdNetwork.Companion.getAll();
        List<AdapterMetadata> arrayList = new ArrayList();
        for (AdNetwork it : networks) {
            AdapterMetadata result = null;
            // A null prefix means no class is probed for that network.
            String packagePrefix = AdNetworkUtilsKt.adapterPackagePrefix(it);

            if (packagePrefix != null) {
                String className = packagePrefix + "MetadataProvider";
                // No tracker is passed, so failed probes here are logged but never produce
                // telemetry events.
                Object loaded = AdapterLoader.INSTANCE.loadAdapter(className, logger, null);
                // A loaded object that is not a VersionInfo is dropped, the same as a failed load.
                VersionInfo versionInfo = loaded instanceof VersionInfo ? (VersionInfo) loaded : null;
                if (versionInfo != null) {
                    logger.debug("Discovered adapter metadata: network=" + it.getDisplayName() + ", adapterVersion=" + versionInfo.getAdapterVersion() + ", networkSdkVersion=" + versionInfo.getNetworkSdkVersion(), null);
                    result = new AdapterMetadata(it, versionInfo.getAdapterVersion(), versionInfo.getNetworkSdkVersion());
                }
            }
            if (result != null) {
                arrayList.add(result);
            }
        }

        return arrayList;
    }
}
