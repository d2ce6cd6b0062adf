package io.bidmachine.analytics.internal.base

import android.content.Context
import io.bidmachine.analytics.internal.listener.EventListener

/** A tracker of the analytics module: configured once, asked for values, reset on demand. */
abstract class BaseTracker {

    /** What a tracker is set up with: its source name, who hears its events, its session. */
    class Config(
        val name: String?,
        val listener: EventListener?,
        val session: Session?,
    )

    /** A tracker's session; each tracker knows its own kind. */
    interface Session

    abstract fun configure(config: Config)

    abstract fun getValueFor(key: String?): Any?

    abstract fun reset(context: Context)

    /** Run after a stored value has been read; trackers whose values go stale override it. */
    open fun refresh() {}
}
