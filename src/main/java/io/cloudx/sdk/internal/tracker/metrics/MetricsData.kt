/*
 * Collects metric fields in a string-keyed map through chained setters. Each setter returns the
 * same instance, and a repeated key keeps the latest value. The fields are read back as a JSON
 * string, a JSONObject or a copied map.
 */
package io.cloudx.sdk.internal.tracker.metrics

import io.cloudx.sdk.internal.AdNetwork
import io.cloudx.sdk.internal.AdType
import io.cloudx.sdk.AdError
import org.json.JSONObject

/**
 * Lightweight key-value store for metric metadata.
 */
internal class MetricsData {

    private val map = mutableMapOf<String, Any>()

    fun adFormat(adType: AdType) = apply { map["adFormat"] = adType.name }
    fun adNetwork(network: AdNetwork) = apply { map["adNetwork"] = network.displayName }
    fun adUnitId(id: String) = apply { map["adUnitId"] = id }
    fun bidId(id: String) = apply { map["bidId"] = id }
    fun bidRank(rank: Int) = apply { map["bidRank"] = rank }
    fun cause(throwable: Throwable) = apply { map["errorCause"] = throwable.toString() }
    fun durationMs(ms: Long) = apply { map["duration"] = ms }
    /**
     * Stores the error's code and message, and adds errorCause only when the error has a cause.
     */
    fun error(error: AdError) = apply {
        map["errorCode"] = error.code.code
        errorMessage(error.message)
        error.cause?.let { cause(it) }
    }

    fun errorMessage(msg: String) = apply { map["errorMessage"] = msg }
    fun httpCode(code: Int) = apply { map["httpCode"] = code }

    fun put(key: String, value: Any) = apply { map[key] = value }
    fun requestSize(bytes: Long) = apply { map["requestSize"] = bytes }
    fun responseSize(bytes: Long) = apply { map["responseSize"] = bytes }
    fun toJson(): String = toJsonObject().toString()

    /**
     * The JSONObject is built from the current entries.
     */
    fun toJsonObject(): JSONObject = JSONObject(map as Map<*, *>)

    /**
     * Returns a copy, so later setter calls don't change a map already handed out.
     */
    fun toMap(): Map<String, Any> = map.toMap()
}
