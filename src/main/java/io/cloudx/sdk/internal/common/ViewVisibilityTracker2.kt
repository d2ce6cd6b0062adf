/*
 * Works out whether a view is really on screen by combining four signals: the given visibility
 * flow, window attachment, getGlobalVisibleRect and the resumed state of the view tree's
 * LifecycleOwner. The attach listener and view tree observer callbacks write into state flows, and
 * scroll and layout events set off a 500 ms debounced recheck on the main dispatcher. Attachment
 * decides which LifecycleOwner is observed, and the combined result is published through
 * getVisibilityFlow. destroy removes the listeners, drops the lifecycle observer and cancels the
 * jobs.
 */
package io.cloudx.sdk.internal.common

import android.graphics.Rect
import android.view.View
import android.view.ViewTreeObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.findViewTreeLifecycleOwner
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch

internal class ViewVisibilityTracker2(
    private val view: View,
    parentScope: CoroutineScope,
    visibility: StateFlow<Boolean>, // from Lifecycle e.g.
) : ViewVisibilityTracker {

    /**
     * Keeps the parent's Job but runs on the main thread, so the debounced checks can read view
     * geometry and stop when the parent scope is cancelled.
     */
    private val scope = CoroutineScope(parentScope.coroutineContext + Dispatchers.Main)

    private val shownState: MutableStateFlow<Boolean> = MutableStateFlow(false)
    private val shownFlow: StateFlow<Boolean> = shownState

    override fun getVisibilityFlow(): StateFlow<Boolean> = shownFlow

    // Read this variable on-purpose to set initial visibility state to live state
    private val attachedState = MutableStateFlow(view.isAttachedToWindow) // attached/detached

    // Reused across visibility checks to avoid allocations.
    private val visibleRect = Rect(0, 0, 0, 0)
    /**
     * Checked once at construction; getGlobalVisibleRect returns false when no part of the view is
     * visible on screen.
     */
    private val globallyVisible = MutableStateFlow(checkGlobalVisibility())

    /**
     * Null means no owner has reported yet; the shown check treats null as visible, so only an
     * explicit ON_PAUSE hides the view.
     */
    private val resumedState = MutableStateFlow<Boolean?>(null)
    private var lifecycleOwner: LifecycleOwner? = null
    /**
     * Only pause and resume matter here; a newly added observer is brought up to the owner's
     * current state, so a resumed owner sends ON_RESUME right away.
     */
    private val lifecycleObserver = LifecycleEventObserver { _, event ->
        when (event) {
            Lifecycle.Event.ON_PAUSE -> {
                resumedState.value = false
            }

            Lifecycle.Event.ON_RESUME -> {
                resumedState.value = true
            }

            else -> {
                // skipped
            }
        }
    }

    override fun destroy() {
        // Unsubscribe from events
        view.removeOnAttachStateChangeListener(attachListener)
        view.viewTreeObserver.removeOnGlobalLayoutListener(layoutListener)
        view.viewTreeObserver.removeOnScrollChangedListener(scrollListener)

        setLifecycleOwner(null)

        shownJob.cancel()
        attachJob.cancel()
        delayedCheckJob?.cancel()
    }

    /**
     * attachedState emits its starting value at once, so an already attached view gets its
     * lifecycle owner right after construction.
     */
    private val attachJob = attachedState
        .onEach { isAttached ->
            val owner = if (isAttached) view.findViewTreeLifecycleOwner() else null
            setLifecycleOwner(owner)
        }
        .launchIn(parentScope)

    /**
     * All four signals must hold: visibility true, attached true, globally visible true and
     * resumed null gives true; any ON_PAUSE (resumed false) turns it false.
     */
    private val shownJob =
        visibility
            .combine(attachedState) { s, t -> s && t }
            .combine(globallyVisible) { s, t -> s && t }
            .combine(resumedState) { s, t -> s && t != false } // false when lifecycle is in background
            .onEach { isShown ->
                shownState.value = isShown
            }
            .launchIn(parentScope)

    /**
     * Removing before adding keeps the listeners from being registered twice when the view is
     * attached again.
     */
    private val attachListener = object : View.OnAttachStateChangeListener {
        override fun onViewAttachedToWindow(v: View) {
            attachedState.value = true
            v.viewTreeObserver.removeOnScrollChangedListener(scrollListener)
            v.viewTreeObserver.removeOnGlobalLayoutListener(layoutListener)
            v.viewTreeObserver.addOnScrollChangedListener(scrollListener)
            v.viewTreeObserver.addOnGlobalLayoutListener(layoutListener)
        }

        override fun onViewDetachedFromWindow(v: View) {
            attachedState.value = false
            v.viewTreeObserver.removeOnScrollChangedListener(scrollListener)
            v.viewTreeObserver.removeOnGlobalLayoutListener(layoutListener)
        }
    }

    private val scrollListener = ViewTreeObserver.OnScrollChangedListener {
        globallyVisibilityCheckDebounced()
    }

    private val layoutListener = ViewTreeObserver.OnGlobalLayoutListener {
        globallyVisibilityCheckDebounced()
    }

    init {
        // Listen to visibility events.
        view.addOnAttachStateChangeListener(attachListener)
        view.viewTreeObserver.addOnScrollChangedListener(scrollListener)
        view.viewTreeObserver.addOnGlobalLayoutListener(layoutListener)
    }

    private var delayedCheckJob: Job? = null

    // Debounce rapid visibility checks
    private fun globallyVisibilityCheckDebounced() {
        // Each new scroll or layout event cancels the pending check, so the recheck runs 500 ms
        // after the last event in a burst.
        delayedCheckJob?.cancel()
        delayedCheckJob = scope.launch {
            delay(500)
            globallyVisible.value = checkGlobalVisibility()
        }
    }

    private fun setLifecycleOwner(lifecycleOwner: LifecycleOwner?) {
        val oldLifecycleOwner = this.lifecycleOwner
        // Skips equal owners, so repeated attach emissions do not re-register the observer.
        if (oldLifecycleOwner == lifecycleOwner) {  // Avoid setting the same lifecycle observer. NOTE! only when value is the same.
            return
        }

        this.lifecycleOwner = lifecycleOwner

        oldLifecycleOwner?.lifecycle?.removeObserver(lifecycleObserver)
        // Clears the old owner's paused state; the new owner's observer then reports its own
        // current state.
        resumedState.value = null  // invalidate/reset visibility by resuming state.
        lifecycleOwner?.lifecycle?.addObserver(lifecycleObserver)
    }

    private fun checkGlobalVisibility() = view.getGlobalVisibleRect(visibleRect)
}
