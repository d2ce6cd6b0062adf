/*
 * Provides two shared OkHttp clients, each built on first request through a SingletonProvider
 * holder that calls the matching create method with the given Context. The default client adds the
 * user-agent and logging interceptors, a metrics event listener and fixed timeouts. The network
 * client is derived from the default one with newBuilder and adds only request-body gzip, so it
 * inherits all of that configuration.
 */
package io.cloudx.sdk.internal.httpclient;

import android.content.Context;

import io.cloudx.sdk.internal.util.SingletonProvider;

import java.util.concurrent.TimeUnit;

import okhttp3.EventListener;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

public final class HttpClientFactory {
    public static final HttpClientFactory INSTANCE = new HttpClientFactory();

    /**
     * Lambdas instead of direct calls, so a client is only created when its holder is first asked
     * for it.
     */
    public static final SingletonProvider<OkHttpClient> defaultClientHolder = new SingletonProvider<>(given -> createDefaultClient(given));
    public static final SingletonProvider<OkHttpClient> networkClientHolder = new SingletonProvider<>(given -> createNetworkClient(given));

    public final OkHttpClient getNetworkClient(Context context) {
        return (OkHttpClient) networkClientHolder.get(context);
    }

    public final OkHttpClient getDefaultClient(Context context) {
        return (OkHttpClient) defaultClientHolder.get(context);
    }

    // Default client plus gzip compression of request bodies.
    public static final OkHttpClient createNetworkClient(Context context) {
        OkHttpClient okHttpClient = INSTANCE.getDefaultClient(context);
        // As a network interceptor, gzip runs after the application interceptors. So the logging
        // interceptor sees the uncompressed body.
        return okHttpClient.newBuilder().addNetworkInterceptor(new GzipRequestInterceptor()).build();
    }

    public static final OkHttpClient createDefaultClient(Context context) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .addInterceptor(new UserAgentInterceptor(UserAgentProvider.Companion.get(context)));
        Interceptor loggingInterceptor = HttpLoggingFactory.createHttpLoggingInterceptor();
        OkHttpClient.Builder loggingBuilder = builder.addInterceptor(loggingInterceptor);
        // Mask 3: both factory arguments take their default values.
        EventListener.Factory eventListenerFactory = MetricsEventListener.createFactory();
        OkHttpClient.Builder clientBuilder = loggingBuilder.eventListenerFactory(eventListenerFactory);
        // connectTimeout bounds connection setup at 15 seconds. Read and write bound each I/O wait
        // at 30 seconds, and callTimeout caps the whole call at 30 seconds.
        clientBuilder.connectTimeout(15L, TimeUnit.SECONDS);
        clientBuilder.readTimeout(30L, TimeUnit.SECONDS);
        clientBuilder.writeTimeout(30L, TimeUnit.SECONDS);
        clientBuilder.callTimeout(30L, TimeUnit.SECONDS);
        // A connection failure is reported to the caller instead of being retried transparently by
        // OkHttp.
        clientBuilder.retryOnConnectionFailure(false);
        return clientBuilder.build();
    }
}
