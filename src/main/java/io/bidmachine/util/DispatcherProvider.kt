package io.bidmachine.util

import kotlinx.coroutines.K

class DispatcherProvider(
    mainSupplier: () -> K,
    defaultSupplier: () -> K,
    ioSupplier: () -> K
) {

    /**
     * Each supplier runs at most once, on first read; later reads reuse that result.
     */
    private val mainDispatcher_: K by lazy { mainSupplier() }
    private val defaultDispatcher_: K by lazy { defaultSupplier() }
    private val ioDispatcher_: K by lazy { ioSupplier() }

    val mainDispatcher: K
        get() = mainDispatcher_
    val defaultDispatcher: K
        get() = defaultDispatcher_

    companion object {
        /**
         * Built with the companion, but suppliers run only on first dispatcher read.
         */
        private val INSTANCE = DispatcherProvider(
            MainDispatcherSupplier, DefaultDispatcherSupplier, IoDispatcherSupplier
        )

        /** Get the singleton instance. */
        fun getInstance(): DispatcherProvider {
            return INSTANCE
        }
    }
}
