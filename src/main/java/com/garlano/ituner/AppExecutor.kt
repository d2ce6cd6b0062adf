package com.garlano.ituner

import java.util.concurrent.Executors

/** One background thread for the app's small jobs, run in the order they are queued. */
object AppExecutor {
    private val executor = Executors.newSingleThreadExecutor { r -> Thread(r, "AppExecutor").apply { isDaemon = true } }

    @JvmStatic
    fun execute(block: () -> Unit) {
        executor.execute(block)
    }
}
