/*
 * Coroutine scope bound to a Lifecycle: it is cancelled once that lifecycle is Destroyed, and its
 * SupervisorJob keeps one failing child from cancelling the others.
 */
package io.bidmachine.rendering.internal.state

import io.bidmachine.rendering.internal.DispatcherHolder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlin.coroutines.CoroutineContext

internal class LifecycleCoroutineScope(
    private val lifecycle: Lifecycle,
    dispatcherHolder: DispatcherHolder
) : CoroutineScope, Lifecycle.LifecycleObserver {

    override val coroutineContext: CoroutineContext = SupervisorJob() + dispatcherHolder.scopeContext

    init {
        // A lifecycle that is already destroyed makes the scope cancelled from the start instead
        // of registering an observer.
        if (lifecycle.isDestroyed) {
            cancel()
        } else {
            lifecycle.addObserver(this)
        }
    }

    override fun onStateChanged(source: Lifecycle, state: Lifecycle.State) {
        // Events from any other lifecycle are ignored; after cancelling, the observer is removed
        // so it stops receiving updates.
        if (state == Lifecycle.State.Destroyed && lifecycle == source) {
            cancel()
            source.removeObserver(this)
        }
    }
}
