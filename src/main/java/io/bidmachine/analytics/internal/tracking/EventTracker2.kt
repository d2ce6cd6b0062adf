/*
 * An abstract tracker that turns incoming event maps into per-event counters and metrics. track
 * hands the raw map to the configured listener, then uses the subclass's buildKey and buildEvent
 * to get an Event key and EventData. record updates the counters under a lock and dispatches a
 * Metric through the container's storage provider. configure has to run first, because sending and
 * the "iaa" lookup both depend on the source name and session key it sets.
 */
package io.bidmachine.analytics.internal.tracking

import android.content.Context
import io.bidmachine.analytics.internal.base.BaseTracker
import io.bidmachine.analytics.internal.base.BaseTracker.Config
import io.bidmachine.analytics.internal.base.BaseTracker.Session
import io.bidmachine.analytics.internal.core.Container
import io.bidmachine.analytics.internal.listener.EventListener
import io.bidmachine.analytics.internal.listener.StateListener
import io.bidmachine.analytics.internal.model.Event
import io.bidmachine.analytics.internal.model.Metric
import io.bidmachine.analytics.internal.model.Origin
import io.bidmachine.analytics.internal.model.State
import java.util.UUID

internal abstract class EventTracker2(
    private val container: Container,
) : BaseTracker(),
    EventListener,
    StateListener {

        class SessionKey(
            val key: String?,
            val stamp: Long,
        ) : Session

    data class EventData(
        val id: String = UUID.randomUUID().toString(),
        val timestamp: Long,
        private val count: Int = 0,
        val rate: Float? = null,
        val origin: Origin? = null,
        val label: String? = null,
        val tag: String? = null,
        val enabled: Boolean = false,
    ) {
        /**
         * The rate times 1000, so 0.25 gives 250, and null when rate is null.
         */
        val scaledRate = rate?.let { it.times(1000) }
        val actualCount get() = count

        /**
         * Calls Any's toString, which replaces the data class's field listing with the class name
         * and hash.
         */
        override fun toString(): String = super.toString()
    }

    private var sourceName: String? = null
    private var listener: EventListener? = null
    private var currentKey: SessionKey? = null

    private var lastEvent: EventData? = null

    private val lock = Any()
    private val eventCounts = mutableMapOf<Event, EventData>()

    /**
     * Build a key from the event map.
     */
    abstract fun buildKey(map: Map<String, Any?>): Event?

    abstract fun buildEvent(map: Map<String, Any?>): EventData?

    private fun sendEvent(event: Event, data: EventData) {
        // Sending stops silently if there is no source name, no rate or a non-positive rate, or no
        // origin.
        val name = sourceName ?: return
        val rate = data.rate ?: return
        if (rate <= 0f) return
        val origin = data.origin ?: return
        container.storage.provider.dispatch(
            Metric(
                id = data.id,
                sourceName = name,
                timestamp = data.timestamp,
                event = event,
                value = rate,
                origin = origin,
            )
        )
    }

    private fun updateCounters(event: Event, data: EventData) = synchronized(lock) {
        // If the event id repeats the last one, the count is kept; any new id adds one. This way
        // the same event tracked twice is counted once.
        lastEvent = if (lastEvent?.id == data.id) {
            data.copy(count = lastEvent?.actualCount ?: 0)
        } else {
            data.copy(count = (lastEvent?.actualCount ?: 0) + 1)
        }

        val currentEvent = eventCounts[event]
        // Per key, ids A, A, B give the counts 1, 1, 2.
        eventCounts[event] = when {
            currentEvent == null -> data.copy(count = 1)
            data.id == currentEvent.id -> data.copy(count = currentEvent.actualCount)
            else -> data.copy(count = currentEvent.actualCount + 1)
        }
    }

    private fun record(event: Event, data: EventData) {
        // Counters are updated before the send, so they still change when sendEvent returns early.
        updateCounters(event, data)
        sendEvent(event, data)
    }

    fun getLastEvent() = synchronized(lock) { lastEvent }

    override fun handleState(state: State) {
        listener?.handleState(state)
    }

    fun getEvent(event: Event): EventData? = synchronized(lock) { eventCounts[event] }

    override fun getValueFor(key: String?): Any? = when (key) {
        "iaa" -> currentKey?.key?.let {
            val value = container.storage.provider.read(it).getOrNull() as Boolean?
            refresh()
            value
        }

        else -> null
    }

    override fun configure(config: Config) {
        sourceName = config.name
        listener = config.listener
        // A session of another type leaves currentKey null, which turns off the load and "iaa"
        // lookups.
        currentKey = config.session as? SessionKey
        currentKey?.run {
            container.storage
                .provider
                .load(stamp)
        }
    }

    override fun track(map: Map<String, Any?>) {
        // The listener gets every map, even those that buildKey or buildEvent reject.
        listener?.track(map)
        val key = buildKey(map) ?: return
        val metric = buildEvent(map) ?: return
        record(key, metric)
    }

    override fun reset(context: Context) {
        // Clears only the counters and the last event; the configuration stays in place.
        synchronized(lock) {
            eventCounts.clear()
            lastEvent = null
        }
    }
}
