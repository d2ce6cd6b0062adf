package io.cloudx.sdk.internal.testing

internal sealed class ServiceEndpoint(val baseUrl: String) {
    object ProductionEndpoint : ServiceEndpoint("https://api.adsdk.example/sdk")
}
