/*
 * Checks that the adapter filter, given the shared adapter loader and an ordered set of CloudX and
 * Vungle, returns initialization data in which only CloudX appears. CloudX maps to the renderer
 * initializer, no adapter versions are reported, and the banner factory becomes the primary
 * renderer, so Vungle drops out of every map.
 */
package io.cloudx.sdk.internal.initialization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import io.cloudx.sdk.internal.AdNetwork;
import io.cloudx.sdk.internal.renderer.BannerAdapterFactory;
import io.cloudx.sdk.internal.renderer.CloudXRendererInitializer;
import io.cloudx.sdk.internal.util.Result;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;

import org.junit.Test;

public class AdapterFilterTest {
    @Test
    public void cloudXGoesToTheRendererAndANetworkWithoutAdapterIsLeftOut() {
        Result<InitializationData> result = new AdapterFilter(AdapterLoader.INSTANCE)
                .filter(new LinkedHashSet<>(Arrays.asList(AdNetwork.CloudX.INSTANCE, AdNetwork.Vungle.INSTANCE)), null);

        // The cast assumes the filter succeeded; a failure result would throw ClassCastException
        // here and fail the test before any assertion runs.
        InitializationData data = ((Result.Success<InitializationData>) result).getValue();
        assertEquals(Collections.singletonMap(AdNetwork.CloudX.INSTANCE, CloudXRendererInitializer.INSTANCE), data.getNetworkSdkVersions());
        assertEquals(Collections.emptyMap(), data.getAdapterVersions());
        assertSame(BannerAdapterFactory.INSTANCE, data.getRendererConfig().getPrimaryRenderer());
    }
}
