package io.cloudx.sdk.internal.ads.banner

import io.cloudx.sdk.Destroyable
import io.cloudx.sdk.internal.common.PausableTimer
import io.cloudx.sdk.internal.util.CoroutineScopes
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

internal class BannerRefreshTimer(
    visibilityFlow: StateFlow<Boolean>,
    private val timer: PausableTimer = PausableTimer(),
    private val scope: CoroutineScope = CoroutineScopes.createScope("BannerSuspendableTimer")
) : Destroyable {

    /**
     * The timer counts down only while the view is visible or the app is in the foreground.
     */
    private var visible = false
    private var foreground = false
    private var enabled = true

    init {
        scope.launch {
            // A StateFlow emits its current value to a new collector, so the present visibility is
            // applied as soon as collection starts.
            visibilityFlow.collect { value ->
                visible = value
                updateTimerState()
            }
        }
    }

    /**
     * Cancelling the scope stops visibility collection before the timer is destroyed, so no later
     * update can pause or resume a destroyed timer.
     */
    override fun destroy() {
        scope.cancel()
        timer.destroy()
    }

    /**
     * Each call restarts the timer with the full timeout. The visibility and foreground state is
     * then applied right away, so a hidden banner does not count down.
     */
    suspend fun awaitTimeout(timeoutMillis: Long) {
        timer.startWithRemaining(timeoutMillis, false)
        updateTimerState()
        timer.awaitUnpaused()
    }

    private fun pauseOrResume(timer: PausableTimer, condition: Boolean) {
        if (condition) {
            timer.resume()
        } else {
            timer.pause()
        }
    }

    fun setForeground(value: Boolean) {
        foreground = value
        updateTimerState()
    }

    /**
     * The timer resumes only when the view is visible or the app is in the foreground, and enabled
     * is set.
     */
    private fun updateTimerState() {
        val startTimer = (visible || foreground) && enabled
        pauseOrResume(timer, startTimer)
    }
}
