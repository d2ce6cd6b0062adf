/*
 * Turns ad and playback callbacks into EventType values and runs the EventItem actions configured
 * for each event on a background coroutine. Each dispatch first offers the event with its
 * arguments to the blocker gate, which can drop the whole event. It then passes each of that
 * event's items through the filter gate. The first surviving permission-request item goes to the
 * executor ahead of the others, and a callback decides what runs next. Without a supplied
 * listeners map the EnumMap starts empty, so no actions run.
 */
package io.bidmachine.rendering.internal.event

import io.bidmachine.rendering.internal.DispatcherHolder
import io.bidmachine.rendering.model.ActionType
import io.bidmachine.rendering.model.EventItem
import io.bidmachine.rendering.model.EventType
import io.bidmachine.util.CommonUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import java.util.EnumMap

internal class EventDispatcher(
    override val sessionId: String,
    private val filter: EventGate,
    private val blocker: EventGate,
    private val actionExecutor: ActionExecutor,
    private val scope: CoroutineScope,
    private val dispatchers: DispatcherHolder,
    private val listeners: Map<EventType, List<EventItem>> = EnumMap<EventType, List<EventItem>>(
        EventType::class.java
    )
) : EventTracker2 {

    override fun onScheduled() {
        dispatchEvent(EventType.OnScheduled)
    }

    override fun onImpression() {
        dispatchEvent(EventType.OnImpression)
    }

    override fun onStart() {
        dispatchEvent(EventType.OnStart)
    }

    override fun onFirstQuartile() {
        dispatchEvent(EventType.OnFirstQuartile)
    }

    override fun onMidpoint() {
        dispatchEvent(EventType.OnMidpoint)
    }

    override fun onThirdQuartile() {
        dispatchEvent(EventType.OnThirdQuartile)
    }

    override fun onComplete() {
        dispatchEvent(EventType.OnComplete)
    }

    override fun onClose() {
        dispatchEvent(EventType.OnClose)
    }

    override fun onSkip() {
        dispatchEvent(EventType.OnSkip)
    }

    override fun onExpand() {
        dispatchEvent(EventType.OnExpand)
    }

    override fun onCollapse() {
        dispatchEvent(EventType.OnCollapse)
    }

    override fun onClick(timestamp: Int) {
        dispatchEvent(EventType.OnClick, timestamp)
    }

    override fun onMute(timestamp: Int?) {
        dispatchEvent(EventType.OnMute, timestamp)
    }

    override fun onUnMute(timestamp: Int?) {
        dispatchEvent(EventType.OnUnMute, timestamp)
    }

    override fun onPause() {
        dispatchEvent(EventType.OnPause)
    }

    override fun onResume() {
        dispatchEvent(EventType.OnResume)
    }

    override fun onProgress(duration: Long, position: Long) {
        dispatchEvent(EventType.OnProgress, duration, position)
    }

    override fun onUseCustomClose(isCustomClose: Boolean) {
        dispatchEvent(EventType.OnUseCustomClose, isCustomClose)
    }

    override fun onNavigate(url: String) {
        dispatchEvent(EventType.OnNavigate, url)
    }

    override fun onBillableImpression() {
        dispatchEvent(EventType.OnBillableImpression)
    }

    override fun onClickResolved() {
        dispatchEvent(EventType.OnClickResolved)
    }

    /**
     * Returns at once; the caller does not wait for the launched coroutine or its actions.
     */
    fun dispatchEvent(event: EventType, vararg args: Any?) {
        scope.launch(dispatchers.default) {
            // The event goes first, so onProgress(30000, 7500) gives the blocker [OnProgress,
            // 30000, 7500].
            val trackArgs = buildList {
                add(event)
                addAll(args)
            }
            if (blocker.shouldBlock(trackArgs))
                return@launch

            // An event with no entry in listeners stops here, after the blocker check.
            listeners[event]?.let { items ->
                dispatchWithPermission(items, event, *args)
            }
        }
    }

    private fun dispatchWithPermission(
        items: List<EventItem>,
        event: EventType,
        vararg args: Any?
    ) {
        // Copied into a mutable list so the permission item can be taken out before the rest are
        // handed on.
        val filtered = items.filter { !filter.shouldBlock(it.data) }.toMutableList()
        // find returns only the first RequestPermission item; any later ones stay in filtered and
        // run as ordinary actions.
        val permissionItem = filtered.find { it.actionType == ActionType.RequestPermission }
        if (permissionItem != null) {
            filtered.remove(permissionItem)
            actionExecutor.executeWithPermission(
                item = permissionItem,
                event = event,
                permissionName = args.firstOrNull()?.let(CommonUtils::asString),
                remainingItems = filtered,
                onResult = PermissionCallback(event, filtered, args)
            )
        } else {
            dispatchToActions(filtered, event, *args)
        }
    }

    /**
     * Keeps the original event and args so that either outcome runs the actions with the same
     * arguments.
     */
    private inner class PermissionCallback(
        private val event: EventType,
        private val remaining: List<EventItem>,
        private val args: Array<out Any?>
    ) : (List<EventItem>?) -> Unit {
        override fun invoke(result: List<EventItem>?) {
            // A non-null result goes back through dispatchWithPermission, so it is filtered again
            // and may start another permission request; null runs the remaining list built
            // earlier.
            if (result != null) {
                dispatchWithPermission(result, event, *args)
            } else {
                dispatchToActions(remaining, event, *args)
            }
        }
    }

    private fun dispatchToActions(
        items: List<EventItem>,
        event: EventType,
        vararg args: Any?
    ) {
        // Items run in list order, each with the same event and arguments.
        items.forEach { eventItem ->
            actionExecutor.execute(event, eventItem, *args)
        }
    }
}
