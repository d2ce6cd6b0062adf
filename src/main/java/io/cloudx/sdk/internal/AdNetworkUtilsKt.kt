/*
 * Translates ad networks to and from string keys, and maps each known network to a package name
 * and an adapter package prefix.
 */
@file:JvmName("AdNetworkUtilsKt")

package io.cloudx.sdk.internal

internal fun AdNetwork.keyOf(): String = when (this) {
    AdNetwork.CloudX -> "cloudx"
    AdNetwork.Vungle -> "vungle"
    AdNetwork.UnityAds -> "unityAds"
    AdNetwork.InMobi -> "inmobi"
    AdNetwork.Ixnedor -> "ixnedor"
    AdNetwork.Meta -> "meta"
    AdNetwork.Mintegral -> "mintegral"
    is AdNetwork.UnknownNetwork -> name
}

/**
 * Both "cloudx" and "testbidder" give CloudX, so keyOf on the result returns "cloudx"; any
 * unmatched key, including a case variant such as "unityads", becomes an UnknownNetwork holding
 * that exact key, which keyOf then returns unchanged.
 */
internal fun keyToAdNetwork(key: String): AdNetwork = when (key) {
    "cloudx", "testbidder" -> AdNetwork.CloudX
    "vungle" -> AdNetwork.Vungle
    "unityAds" -> AdNetwork.UnityAds
    "inmobi" -> AdNetwork.InMobi
    "ixnedor" -> AdNetwork.Ixnedor
    "meta" -> AdNetwork.Meta
    "mintegral" -> AdNetwork.Mintegral
    else -> AdNetwork.UnknownNetwork(key)
}

internal fun AdNetwork.packageOf(): String? = when (this) {
    AdNetwork.CloudX -> "io.cloudx"
    AdNetwork.Vungle -> "com.vungle.ads"
    AdNetwork.UnityAds -> "com.unity3d.ads"
    AdNetwork.InMobi -> "com.inmobi"
    AdNetwork.Ixnedor -> "com.ixnedor.sdk"
    AdNetwork.Meta -> "com.facebook.ads"
    AdNetwork.Mintegral -> "com.mbridge.msdk"
    is AdNetwork.UnknownNetwork -> null
}

/**
 * Returns the adapter package with a trailing dot, e.g. Vungle gives "io.cloudx.adapter.vungle.";
 * CloudX and unknown networks give null.
 */
internal fun AdNetwork.adapterPackagePrefix(): String? =
    when (this) {
        // The SDK's own network has no adapter prefix
        AdNetwork.CloudX -> null
        AdNetwork.Vungle -> "vungle"
        AdNetwork.UnityAds -> "unityads"
        AdNetwork.InMobi -> "inmobi"
        AdNetwork.Ixnedor -> "ixnedor"
        AdNetwork.Meta -> "meta"
        AdNetwork.Mintegral -> "mintegral"
        // Can't be known
        is AdNetwork.UnknownNetwork -> null
    }?.let { "io.cloudx.adapter.$it." }
