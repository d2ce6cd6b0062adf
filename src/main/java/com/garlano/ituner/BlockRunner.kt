package com.garlano.ituner

/** Runs a suspending block in the caller's coroutine. */
object BlockRunner {
    suspend fun runBlock(block: suspend () -> Unit) = block()
}
