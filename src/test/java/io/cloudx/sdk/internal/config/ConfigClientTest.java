/*
 * Sends a real config request to a local backend that is started fresh for each test. It checks
 * both the parsed Config and the JSON that was posted, and the failure code for a disabled key.
 * fetchConfig first builds the request as the SDK does, then copies it with fixed model and vendor
 * names and passes it to a ConfigClient using the default HTTP client. The Before hook points the
 * SDK's endpoint at the server.
 */
package io.cloudx.sdk.internal.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import io.cloudx.backend.AdBackendServer;
import io.cloudx.sdk.ErrorCode;
import io.cloudx.sdk.internal.AdType;
import io.cloudx.sdk.internal.advertisingid.AdvertisingIdProvider;
import io.cloudx.sdk.internal.appinfo.AppInfoProvider;
import io.cloudx.sdk.internal.deviceinfo.DeviceInfo2;
import io.cloudx.sdk.internal.deviceinfo.DeviceInfoProvider;
import io.cloudx.sdk.internal.initialization.AdapterMetadataResolver;
import io.cloudx.sdk.internal.testing.DebugConfig;
import io.cloudx.sdk.internal.testing.ServiceEndpoint;
import io.cloudx.sdk.internal.util.Result;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ConfigClientTest {
    private AdBackendServer server;
    private Context context;

    @Before
    public void startBackend() throws Exception {
        server = new AdBackendServer().start();
        DebugConfig.config = new ServiceEndpoint.CustomEndpoint(server.configUrl());
        context = RuntimeEnvironment.getApplication();
    }

    @After
    public void stopBackend() {
        server.stop();
        // Restores the production endpoint so that the static setting does not point later tests
        // at a stopped server.
        DebugConfig.config = ServiceEndpoint.ProductionEndpoint.INSTANCE;
    }

    private Result<?> fetchConfig(String appKey) throws InterruptedException {
        // Kotlin suspend functions are called from Java by passing the continuation as the last
        // argument; runBlocking supplies it and blocks until the result is ready.
        ConfigRequest request = BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, cont) ->
                ConfigRequestFactoryKt.buildConfigRequest(context, null, "3.2.0", AppInfoProvider.Companion.get(context),
                        DeviceInfo2.Companion.get(context), AdvertisingIdProvider.Companion.getInstance(context),
                        DeviceInfoProvider.Factory.get(context), new AdapterMetadataResolver(), cont));
        // The device's names are read once per process; distinct ones show that each goes to its own key.
        ConfigRequest named = request.copy(request.getBundle(), request.getOs(), request.getOsVersion(), "Model-X", "Maker-Y",
                request.getSdkVersion(), request.getPluginVersion(), request.getAdvertisingId(), request.getIfv(), request.getDnt(),
                request.getAdapterMetadata());
        return BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, cont) ->
                new ConfigClient(context, io.cloudx.sdk.internal.httpclient.HttpClientFactory.INSTANCE.getDefaultClient(context))
                        .fetchConfig(appKey, named, cont));
    }

    @Test
    public void configRequestReachesTheBackendAndItsAnswerBecomesTheConfig() throws Exception {
        // The cast to Success fails the test outright if the fetch returned a failure.
        Config config = (Config) ((Result.Success<?>) fetchConfig("app-key")).getValue();

        assertEquals("acc-app-key", config.getAccountId());
        // The auction URL sits under the same server's base URL, so auctions would reach the local
        // backend too.
        assertEquals(server.baseUrl() + "/auction", config.getAuctionEndpointUrl());
        // the ad unit classes are shifted against their names; they read back as the requested types
        assertEquals(AdType.BannerType.StandardBannerType.INSTANCE, AdUnitResolverKt.getAdType(config.getAdUnits().get("cx-banner")));
        assertEquals(AdType.InterstitialType.INSTANCE, AdUnitResolverKt.getAdType(config.getAdUnits().get("cx-interstitial")));
        // Index 0 is this test's config request because the server is new for each test.
        String sent = server.requests.get(0);
        assertTrue(sent, sent.startsWith("/sdk ") && sent.contains("\"bundle\":\"" + context.getPackageName() + "\""));
        assertTrue(sent, sent.contains("\"model\":\"Model-X\"") && sent.contains("\"vendor\":\"Maker-Y\""));
    }

    @Test
    public void sdkDisabledAnswerEndsInSdkDisabledFailure() throws Exception {
        server.disableSdk("off-key");

        Result<?> result = fetchConfig("off-key");

        // A disabled answer comes back as a Failure rather than a Config, and it carries the
        // sdkDisabled code.
        assertEquals(ErrorCode.sdkDisabled(), ((Result.Failure) result).getError().getCode());
    }
}
