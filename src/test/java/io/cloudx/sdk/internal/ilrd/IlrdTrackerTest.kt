/*
 * Checks that revenue events from a mediation platform reach the backend's /ilrd path carrying the
 * id of the last filled auction of the same ad type, and that this id goes with one revenue event
 * only. The tracker gets a platform object whose event flow the test emits into, plus a flow of
 * auction events. Nothing is called on the tracker after construction. settle gives its coroutines
 * time to subscribe before each emission.
 */
package io.cloudx.sdk.internal.ilrd

import android.os.Looper
import io.cloudx.backend.AdBackendServer
import io.cloudx.sdk.internal.AdType
import io.cloudx.sdk.internal.ads.AdLoadedEvent
import io.cloudx.sdk.internal.httpclient.HttpClientFactory
import io.cloudx.sdk.internal.ilrd.model.IlrdProviderEvent
import io.cloudx.sdk.internal.ilrd.provider.IlrdProvider
import io.cloudx.sdk.internal.util.success
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class IlrdTrackerTest {
    private val server = AdBackendServer().start()

    /** A mediation platform whose revenue events the test raises. */
    private val platform = object : IlrdProvider {
        override val platform = IlrdProvider.Platform.AppLovin
        override val events = MutableSharedFlow<IlrdProviderEvent>()
        override fun subscribe() = success(Unit)
    }

    @After
    fun stop() = server.stop()

    /**
     * Twenty rounds of running the main looper and sleeping 10 ms, so that main-dispatched
     * coroutines and background sends can advance.
     */
    private fun settle() = repeat(20) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(10) }

    private fun revenue(id: String) = IlrdProviderEvent(1L, "AppLovin", 0.02, "exact", "US", "cloudx", "max-1", null,
        "INTER", AdType.InterstitialType, null, null, null, id)

    private fun ilrdBodies(count: Int): List<JSONObject> {
        val deadline = System.currentTimeMillis() + 15_000
        // Polls for up to 15 seconds until count requests to /ilrd have been recorded, then parses
        // the body after the first space of each request as JSON.
        while (server.requests.count { it.startsWith("/ilrd ") } < count && System.currentTimeMillis() < deadline) settle()
        return server.requests.filter { it.startsWith("/ilrd ") }.map { JSONObject(it.substringAfter(' ')) }
    }

    @Test
    fun revenueIsForwardedWithTheLastFilledAuctionOfItsAdTypeOnce() {
        // The extra buffer lets tryEmit succeed without suspending even if the collector is busy.
        val auctions = MutableSharedFlow<AdLoadedEvent>(extraBufferCapacity = 4)
        val context = RuntimeEnvironment.getApplication()
        IlrdTracker("acc-1", "s-1", "3.2.0", IlrdService(mapOf("AppLovin" to platform)),
            HttpIlrdEventSender("key", server.baseUrl() + "/ilrd", HttpClientFactory.INSTANCE.getNetworkClient(context)), auctions)
        settle()
        auctions.tryEmit(AdLoadedEvent(AdType.InterstitialType, "a-1", "cx-interstitial", true))
        settle()

        // emit suspends, so it runs in a coroutine on the main dispatcher; that coroutine executes
        // when ilrdBodies idles the main looper.
        CoroutineScope(Dispatchers.Main).launch { platform.events.emit(revenue("r-1")); platform.events.emit(revenue("r-2")) }

        // Keyed by id so the checks do not rely on the order in which the posts arrive.
        val bodies = ilrdBodies(2).associateBy { it.getString("id") }
        val first = bodies.getValue("r-1")
        val second = bodies.getValue("r-2")
        assertEquals("a-1", first.getString("cxAuctionId"))
        assertEquals(0.02, first.getDouble("revenue"), 0.0)
        // The auction is attached to one revenue event only.
        assertFalse(second.has("cxAuctionId"))
    }
}
