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
     * The timer counts down while the view is visible, or at any time after a failed load.
     */
    private var visible = false
    private var lastLoadFailed = false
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
     * Each call restarts the timer with the full timeout. The visibility and load-failure state is
     * then applied right away, so a hidden banner does not count down after a successful load.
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

    fun setLastLoadFailed(value: Boolean) {
        lastLoadFailed = value
        updateTimerState()
    }

    /**
     * The timer resumes only when the view is visible or the last load failed, and enabled is set.
     */
    private fun updateTimerState() {
        val startTimer = (visible || lastLoadFailed) && enabled
        pauseOrResume(timer, startTimer)
    }
}
