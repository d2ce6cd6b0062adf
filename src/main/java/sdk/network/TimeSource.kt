package sdk.network

import android.os.SystemClock
import java.net.InetAddress
import java.util.TimeZone
import kotlinx.coroutines.CompletableDeferred
import sdk.data.enums.Trusted
import sdk.data.model.time.TrueTime

/**
 * The SDK's clock: the device clock corrected by the offset of the last SNTP answer. It is ready
 * once a first sync has been tried; without any answer, its times are untrusted device time.
 */
object TimeSource {
    @JvmField var preferenceStore: PreferenceStore? = null

    /** Setting: the SNTP server's host name (port 123). Null leaves the device clock untrusted. */
    @JvmField var ntpHost: String? = null

    private val ready = CompletableDeferred<Unit>()
    @Volatile private var offset: Long? = null

    /** Queries the SNTP server once; on failure falls back to the offset cached in the store. */
    fun sync(): Boolean {
        val store = preferenceStore
        try {
            val host = ntpHost ?: throw IllegalStateException("no NTP host set")
            val answer = NtpClient.queryNtp(InetAddress.getByName(host), host)
            offset = answer.offset
            store?.setCachedOffset(answer.offset)
            store?.setCachedTimestamp(answer.adjustedT4)
            store?.setCachedElapsedTimestamp(SystemClock.elapsedRealtime())
            store?.setSyncedTimestamp(System.currentTimeMillis())
        } catch (e: Exception) {
            val cached = store?.cachedOffset ?: Long.MIN_VALUE
            if (offset == null && cached != Long.MIN_VALUE) offset = cached
        } finally {
            ready.complete(Unit)
        }
        return offset != null
    }

    suspend fun waitUntilReady() {
        ready.await()
    }

    fun now(): TrueTime {
        val known = offset
        val timestamp = System.currentTimeMillis() + (known ?: 0L)
        val zoneMinutes = TimeZone.getDefault().getOffset(timestamp) / 60_000
        return TrueTime(timestamp, if (known != null) Trusted.TRUSTED else Trusted.UNTRUSTED, zoneMinutes)
    }
}
