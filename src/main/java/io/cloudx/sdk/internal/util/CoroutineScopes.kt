package io.cloudx.sdk.internal.util

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * The SDK's coroutine scopes: each is a supervisor on the main thread, named after its owner, so
 * one failing job does not cancel its siblings.
 */
object CoroutineScopes {
    val ioDispatcher: CoroutineDispatcher get() = Dispatchers.IO

    val mainDispatcher: CoroutineDispatcher get() = Dispatchers.Main

    @JvmStatic
    fun createScope(name: String): CoroutineScope =
        CoroutineScope(SupervisorJob() + Dispatchers.Main + CoroutineName(name))

    @JvmStatic
    fun defaultDispatcher(): CoroutineDispatcher = Dispatchers.Default

    /** Runs the block on the main thread without waiting for it. */
    fun runOnMainThread(block: () -> Unit) {
        CoroutineScope(Dispatchers.Main).launch { block() }
    }
}

suspend fun <T> withMainContext(block: suspend kotlinx.coroutines.CoroutineScope.() -> T): T =
    kotlinx.coroutines.withContext(Dispatchers.Main, block)

suspend fun <T> withIoContext(block: suspend kotlinx.coroutines.CoroutineScope.() -> T): T =
    kotlinx.coroutines.withContext(Dispatchers.IO, block)
