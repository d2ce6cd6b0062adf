package io.bidmachine.analytics.internal.listener

import io.bidmachine.analytics.internal.model.State

interface StateListener {
    fun handleState(state: State)
}

/** Hears every event map a tracker is given, and its state changes. */
interface EventListener : StateListener {
    fun track(map: Map<String, Any?>)
}
