package io.cloudx.sdk.internal.testing

internal sealed class ServiceEndpoint(val baseUrl: String) {
    object ProductionEndpoint : ServiceEndpoint("https://api.adsdk.example/sdk")

    /** An endpoint that a test or a debug build sets, e.g. a local backend. */
    class CustomEndpoint(baseUrl: String) : ServiceEndpoint(baseUrl)
}
