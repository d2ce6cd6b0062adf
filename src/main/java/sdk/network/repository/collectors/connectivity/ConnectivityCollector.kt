/*
 * Classifies the active network as Wi-Fi, mobile, Ethernet, other or none, through the
 * ConnectivityManager that getInstance stores from the latest context. currentInfo reads the
 * network capabilities and falls back to the deprecated network info. collect gives the same
 * reading after first waiting for TimeSource to be ready. Until getInstance runs, every reading is
 * NONE.
 */
package sdk.network.repository.collectors.connectivity

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import sdk.data.model.ConnectivityInfo
import sdk.data.model.ConnectivityType
import sdk.network.ConnectivityCollectContinuation
import sdk.network.TimeSource

/**
 * Reads the transport of the active network.
 */
object ConnectivityCollector {
    /**
     * Null until getInstance runs, and currentInfo answers NONE while it is.
     */
    private var connectivityManager: ConnectivityManager? = null

    /** Reads through the manager of the latest context given. */
    fun getInstance(context: Context): ConnectivityCollector {
        connectivityManager = context.applicationContext.getSystemService(ConnectivityManager::class.java)
        return this
    }

    fun currentInfo(): ConnectivityInfo {
        val manager = connectivityManager ?: return ConnectivityInfo(ConnectivityType.NONE)
        val capabilities = manager.activeNetwork?.let { manager.getNetworkCapabilities(it) }
        // Transports are tested in the order Wi-Fi, cellular, Ethernet, so a network that reports
        // both Wi-Fi and cellular counts as WIFI. Any other transport is OTHER.
        val type = when {
            capabilities != null -> when {
                capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> ConnectivityType.WIFI
                capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> ConnectivityType.MOBILE
                capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> ConnectivityType.ETHERNET
                else -> ConnectivityType.OTHER
            }
            else -> {
                // without capabilities, the older network info tells the type
                @Suppress("DEPRECATION")
                val info = manager.activeNetworkInfo
                @Suppress("DEPRECATION")
                when {
                    // A missing or disconnected legacy info means there is no usable network.
                    info == null || !info.isConnected -> ConnectivityType.NONE
                    info.type == ConnectivityManager.TYPE_WIFI -> ConnectivityType.WIFI
                    info.type == ConnectivityManager.TYPE_MOBILE -> ConnectivityType.MOBILE
                    info.type == ConnectivityManager.TYPE_ETHERNET -> ConnectivityType.ETHERNET
                    else -> ConnectivityType.OTHER
                }
            }
        }
        return ConnectivityInfo(type)
    }

    /**
     * The suspend function "collect(): ConnectivityInfo" written as its state machine: it waits for
     * the TimeSource (state 0), then reads the network (state 1). ConnectivityCollectContinuation
     * holds the state and resumes here.
     */
    fun collect(continuation: Continuation<Any?>): Any? {
        // A label with its sign bit set marks a call coming back through this continuation.
        // Clearing the bit restores the state number and keeps the saved continuation. Any other
        // call wraps the caller's continuation in a new one.
        val state = if (continuation is ConnectivityCollectContinuation && continuation.label and Int.MIN_VALUE != 0) {
            continuation.label -= Int.MIN_VALUE
            continuation
        } else {
            ConnectivityCollectContinuation(this, continuation)
        }
        when (state.label) {
            0 -> {
                state.label = 1
                state.savedCollector = this
                // If the wait suspends, COROUTINE_SUSPENDED goes up to the caller and the
                // continuation later re-enters collect at state 1. If the wait finishes at once,
                // the read below happens in this same call.
                val waited = (suspend { TimeSource.waitUntilReady() }).startCoroutineUninterceptedOrReturn(state)
                if (waited === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
            }
            // Rethrows a failure of the wait that is held in the result, so the network is read
            // only after a successful wait.
            1 -> state.result.getOrThrow()
            else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
        }
        return (state.savedCollector ?: this).currentInfo()
    }
}
