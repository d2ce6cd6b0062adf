package io.bidmachine.rendering.internal

import io.bidmachine.util.DispatcherProvider
import kotlinx.coroutines.CoroutineDispatcher
import kotlin.coroutines.CoroutineContext

/**
 * The dispatchers a rendering component works on, taken from DispatcherProvider: background work
 * on [default], view work on [dispatcher] (main).
 */
class DispatcherHolder(provider: DispatcherProvider = DispatcherProvider.getInstance()) {
    val default: CoroutineDispatcher by lazy { provider.defaultDispatcher }
    val dispatcher: CoroutineDispatcher by lazy { provider.mainDispatcher }
    val coroutineContext: CoroutineContext get() = default
    val scopeContext: CoroutineContext get() = dispatcher
}
