/*
 * Names each tracked metric as a singleton object, split into method and network groups so that
 * each of MetricsTracker's tracking calls accepts only its own group.
 */
package io.cloudx.sdk.internal.tracker.metrics

/**
 * What a metric measures: a public SDK method call or a network call. The metric name is what the
 * backend receives.
 */
internal sealed class MetricsType(val metricName: String) {
    sealed class Method(metricName: String) : MetricsType(metricName) {
        object SdkInitMethod : Method("method_sdk_init")
        object CreateBanner : Method("method_create_banner")
        object CreateMrec : Method("method_create_mrec")
        object CreateInterstitial : Method("method_create_interstitial")
        object BannerRefresh : Method("method_banner_refresh")
    }

    /**
     * The when over these objects in trackNetworkCall has no else branch, so a new object here
     * needs its own config switch branch there before it compiles.
     */
    sealed class Network(metricName: String) : MetricsType(metricName) {
        object SdkInit : Network("network_call_init_sdk_req")
        object GeoApi : Network("network_call_geo_req")
        object BidRequest : Network("network_call_bid_req")
        object AdapterInit : Network("network_call_adapter_init")
        object AdapterLoad : Network("network_call_adapter_load")
        object AdapterError : Network("network_call_adapter_error")
        object TimeToFirstAd : Network("network_call_time_to_first_ad")
    }

    override fun toString(): String = metricName
}
