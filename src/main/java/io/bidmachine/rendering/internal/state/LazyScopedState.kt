/*
 * Named stateful component whose coroutine scope is created on first access and cancelled with
 * this component's lifecycle.
 */
package io.bidmachine.rendering.internal.state

import io.bidmachine.rendering.internal.DispatcherHolder

internal class LazyScopedState(name: String, val dispatcherHolder: DispatcherHolder) : StatefulComponent(name) {

    val scope: LifecycleCoroutineScope by lazy(LazyThreadSafetyMode.PUBLICATION) {
        LifecycleCoroutineScope(this, dispatcherHolder)
    }
}
