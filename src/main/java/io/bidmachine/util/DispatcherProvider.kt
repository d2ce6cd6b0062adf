/*
 * Holds the main, default and I/O coroutine dispatchers, each taken from a supplier function.
 * getInstance returns one shared instance wired to the internal suppliers, while the constructor
 * accepts other suppliers.
 */
package io.bidmachine.util

import kotlinx.coroutines.CoroutineDispatcher

class DispatcherProvider(
    mainSupplier: () -> CoroutineDispatcher,
    defaultSupplier: () -> CoroutineDispatcher,
    ioSupplier: () -> CoroutineDispatcher
) {

    /**
     * A supplier runs only when its getter is first read, so a dispatcher that is never used is
     * never resolved.
     */
    private val mainDispatcher_: CoroutineDispatcher by lazy { mainSupplier() }
    private val defaultDispatcher_: CoroutineDispatcher by lazy { defaultSupplier() }
    private val ioDispatcher_: CoroutineDispatcher by lazy { ioSupplier() }

    val mainDispatcher: CoroutineDispatcher
        get() = mainDispatcher_
    val defaultDispatcher: CoroutineDispatcher
        get() = defaultDispatcher_
    val ioDispatcher: CoroutineDispatcher
        get() = ioDispatcher_

    companion object {
        private val INSTANCE = DispatcherProvider(
            MainDispatcherSupplier, DefaultDispatcherSupplier, IoDispatcherSupplier
        )

        /** Get the singleton instance. */
        fun getInstance(): DispatcherProvider {
            return INSTANCE
        }
    }
}
