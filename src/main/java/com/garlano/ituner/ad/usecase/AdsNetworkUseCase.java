/*
 * Builds the ads controller over a fixed set of two ad networks. It creates an AdMob network and a
 * CloudX network whose app key comes from CloudXAppKeys, indexes them by the type each one
 * reports, and hands that map, along with the application, optional bundle and mediation group, to
 * the AbstractAdsController constructor. The map is built in a static helper because the argument
 * to super must be computed before any instance state exists.
 */
package com.garlano.ituner.ad.usecase;

import android.app.Application;
import android.os.Bundle;

import com.garlano.coreprovider.ads.domain.AdNetworkType;
import com.garlano.coreprovider.ads.network.AdNetwork;
import com.garlano.coreprovider.ads.network.AdmobAdNetwork;
import com.garlano.coreprovider.ads.network.CloudXAdNetwork;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.ranges.RangesKt;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class AdsNetworkUseCase extends AbstractAdsController {

    public AdsNetworkUseCase(
            @NotNull final Application app,
            @Nullable final Bundle bundle,
            @NotNull final String mediationGroup
    ) {
        super(
                app,
                bundle,
                mediationGroup,
                buildNetworkMap(app)
        );
    }

    // -------------------------------------------------------------------------
    // Initialization
    // -------------------------------------------------------------------------

    /**
     * Builds the available ad networks, keyed by their network type.
     */
    private static Map<AdNetworkType, AdNetwork> buildNetworkMap(@NotNull final Application app) {
        // List order sets map order: AdMob first, then CloudX.
        final List<AdNetwork> networks = CollectionsKt.listOf(
                new AdmobAdNetwork(),
                new CloudXAdNetwork(CloudXAppKeys.getCloudXAppKey(app))
        );
        // Sizes the map for two entries: mapCapacity(2) gives 3, which is then raised to the floor
        // of 16.
        final int capacity = RangesKt.coerceAtLeast(MapsKt.mapCapacity(CollectionsKt.collectionSizeOrDefault(networks, 10)), 16);
        // A LinkedHashMap keeps insertion order, so iterating the networks follows the list above.
        final Map<AdNetworkType, AdNetwork> networkMap = new LinkedHashMap<>(capacity);
        for (AdNetwork network : networks) {
            // The key is the type the network reports, not its class; if two networks report the
            // same type, the later one replaces the earlier value in the earlier slot.
            networkMap.put(network.getNetwork(), network);
        }
        return networkMap;
    }
}
