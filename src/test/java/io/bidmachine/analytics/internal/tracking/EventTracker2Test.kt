/*
 * Exercises EventTracker2 through a subclass that builds keys and events from plain maps, inside a
 * container whose provider records dispatched metrics and loaded stamps and answers reads by a
 * fixed rule. The test configures a session, tracks five maps and checks what was dispatched, what
 * was counted and which values can be read.
 */
package io.bidmachine.analytics.internal.tracking

import io.bidmachine.analytics.internal.base.BaseTracker
import io.bidmachine.analytics.internal.core.Container
import io.bidmachine.analytics.internal.model.Event
import io.bidmachine.analytics.internal.model.Metric
import io.bidmachine.analytics.internal.model.Origin
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class EventTracker2Test {

    /** Events named by "event", with the id, rate and origin the map gives. */
    private class MapTracker(container: Container) : EventTracker2(container) {
        /**
         * A map without an "event" entry gives a null key; the later track(emptyMap()) passes only
         * if buildEvent, whose id cast would throw on null, is then not reached.
         */
        override fun buildKey(map: Map<String, Any?>): Event? = (map["event"] as String?)?.let(::Event)

        /**
         * The timestamp is fixed at 1000 so that the expected Metric values can be written out in
         * full.
         */
        override fun buildEvent(map: Map<String, Any?>): EventData = EventData(
            id = map["id"] as String,
            timestamp = 1000L,
            rate = map["rate"] as Float?,
            origin = (map["origin"] as String?)?.let(::Origin),
        )
    }

    @Test
    fun tracksCountsAndDispatchesOnlyRatedEventsWithAnOrigin() {
        val dispatched = mutableListOf<Metric>()
        val loaded = mutableListOf<Long>()
        val tracker = MapTracker(Container(Container.Storage(object : Container.Provider {
            override fun dispatch(metric: Metric) {
                dispatched += metric
            }

            // Only "user-1", the first value of the session key below, reads as true; every other
            // key reads as null.
            override fun read(key: String): Result<Any?> = Result.success(if (key == "user-1") true else null)

            override fun load(stamp: Long) {
                loaded += stamp
            }
        })))
        assertNull(tracker.getValueFor("iaa"))
        tracker.configure(BaseTracker.Config("source", null, EventTracker2.SessionKey("user-1", 77L)))
        // Configuring with stamp 77 is expected to cause exactly one load call, with 77.
        assertEquals(listOf(77L), loaded)
        fun event(id: String, rate: Float, origin: String?) =
            mapOf("id" to id, "event" to "show", "rate" to rate, "origin" to origin)
        tracker.track(event("a", 0.5f, "app"))
        tracker.track(event("a", 0.5f, "app"))
        tracker.track(event("b", 0f, "app"))
        tracker.track(event("c", 0.25f, null))
        tracker.track(emptyMap())
        // Only the two "a" events, rated 0.5 with origin "app", are dispatched; "b" with rate 0
        // and "c" without an origin are not.
        assertEquals(listOf(Metric("a", "source", 1000L, Event("show"), 0.5f, Origin("app")),
            Metric("a", "source", 1000L, Event("show"), 0.5f, Origin("app"))), dispatched)
        assertEquals(3, tracker.getEvent(Event("show"))?.actualCount)
        assertEquals(true, tracker.getValueFor("iaa"))
        assertNull(tracker.getValueFor("other"))
    }
}
