package io.cloudx.sdk.internal.common

import io.cloudx.sdk.Destroyable
import io.cloudx.sdk.internal.util.CoroutineScopes
import io.cloudx.sdk.internal.util.DeviceInfo
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

/**
 * Countdown that can be paused and resumed. remainingMillis is null before the first start and
 * again after expiry, and pause and resume do nothing while it is null.
 */
internal class PausableTimer(
    private val timeSource: () -> Long = { defaultTimeSource() }
) : Destroyable {

    private val scope = CoroutineScopes.createScope("SuspendableTimer")

    // Becomes true once the countdown has run out.
    private val pausedState = MutableStateFlow(false)

    // Timer
    private var timerJob: Job? = null
    private var startedAt: Long = 0       // set when the countdown starts running
    private var remainingMillis: Long? = null

    override fun destroy() {
        scope.cancel()
    }

    /**
     * Suspends until the timer has expired.
     * ```
     * pausableTimer.awaitUnpaused()   // suspends until the timer has expired
     * // Do something.
     * showAd()
     * ```
     */
    suspend fun awaitUnpaused() {
        pausedState.first { it }
    }

    fun elapsedSinceStart(): Long {
        val elapsed = timeSource() - startedAt
        return elapsed.coerceAtLeast(0)
    }

    fun pause() {
        val initialDuration = remainingMillis
        if (initialDuration == null || pausedState.value) return  // not started OR already expired

        // Timer is active

        if (timerJob?.isActive == true) {
            // Cancel timer
            timerJob?.cancel()

            // Example: started with 5000, paused after 2000, leaves 3000. Resume then waits 3000
            // and captures the start time again.
            val timePassed = elapsedSinceStart()

            val timeLeft = initialDuration - timePassed

            // Clamped so a late pause never stores a negative remainder.
            remainingMillis = timeLeft.coerceAtLeast(0)
        }
    }

    /**
     * Starts timer for the given [remainingDuration].
     * @param remainingDuration How much time left until countdown.
     * @param activateAutomatically If `true` then timer will activate automatically. If `false` you should call [resume] manually to activate the timer.
     * */
    fun startWithRemaining(remainingDuration: Long, activateAutomatically: Boolean) {
        timerJob?.cancel()
        remainingMillis = remainingDuration
        // Clears the expired flag so the timer can be reused, and new awaitUnpaused callers
        // suspend again.
        pausedState.value = false

        if (activateAutomatically) {
            scheduleExpiry(remainingDuration)
        }
    }

    fun resume() {
        val initialDuration = remainingMillis ?: return  // not started or already expired
        if (pausedState.value) return // already expired

        val isActive = timerJob?.isActive == true
        if (isActive) return // already running

        scheduleExpiry(initialDuration)
    }

    private fun scheduleExpiry(remainingDuration: Long) {
        timerJob = scope.launch {
            // The start time is captured inside the coroutine, so elapsed time counts from when
            // the job starts running, not from when it was scheduled.
            captureStartTime()

            // A remainder of zero or less expires without waiting.
            delay(remainingDuration)

            pausedState.value = true // expired
            remainingMillis = null
        }
    }

    private fun captureStartTime() {
        startedAt = timeSource()
    }

    private companion object {
        fun defaultTimeSource(): Long {
            return DeviceInfo.uptimeMillis()
        }
    }
}
