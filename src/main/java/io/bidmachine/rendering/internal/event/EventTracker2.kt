package io.bidmachine.rendering.internal.event

import io.bidmachine.rendering.model.EventItem
import io.bidmachine.rendering.model.EventType

/** The events of one ad session. */
interface EventTracker2 {
    val sessionId: String
    fun onScheduled()
    fun onImpression()
    fun onStart()
    fun onFirstQuartile()
    fun onMidpoint()
    fun onThirdQuartile()
    fun onComplete()
    fun onClose()
    fun onSkip()
    fun onExpand()
    fun onCollapse()
    fun onClick(timestamp: Int)
    fun onMute(timestamp: Int?)
    fun onUnMute(timestamp: Int?)
    fun onPause()
    fun onResume()
    fun onProgress(duration: Long, position: Long)
    fun onUseCustomClose(isCustomClose: Boolean)
    fun onNavigate(url: String)
    fun onBillableImpression()
    fun onClickResolved()
}

/** Says whether a value (an event with its arguments, or an item's data) is to be dropped. */
fun interface EventGate {
    fun shouldBlock(value: Any?): Boolean
}

/** Runs the actions of event items. */
interface ActionExecutor {
    fun execute(event: EventType, item: EventItem, vararg args: Any?)

    /**
     * Asks for [permissionName], then hands [onResult] the items to run next, or null to run
     * [remainingItems] as they are.
     */
    fun executeWithPermission(
        item: EventItem,
        event: EventType,
        permissionName: String?,
        remainingItems: List<EventItem>,
        onResult: (List<EventItem>?) -> Unit
    )
}
