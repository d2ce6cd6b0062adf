package io.bidmachine.util

import kotlinx.coroutines.K
import kotlinx.coroutines.d0

internal object IoDispatcherSupplier : () -> K {
    /**
     * Called lazily by DispatcherProvider; its result is cached after first read.
     */
    override fun invoke(): K = d0.a()
}
