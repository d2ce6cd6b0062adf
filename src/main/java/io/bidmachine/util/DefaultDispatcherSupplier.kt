/*
 * Hands out Dispatchers.Default as a no-argument function for DispatcherProvider's default slot.
 */
package io.bidmachine.util

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

internal object DefaultDispatcherSupplier : () -> CoroutineDispatcher {
    override fun invoke(): CoroutineDispatcher = Dispatchers.Default
}
