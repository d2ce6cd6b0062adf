package com.garlano.ituner

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * One background thread for the app's small jobs, run in the order they are queued. Each running
 * application has its own, so a job left waiting by an application that is gone holds up none of
 * the next one's.
 */
object AppExecutor {
    private var owner: AppServices? = null
    private var executor: ExecutorService? = null

    @JvmStatic
    fun execute(block: () -> Unit) {
        executorOf(AppServices.instance).execute(block)
    }

    @Synchronized
    private fun executorOf(app: AppServices): ExecutorService {
        executor?.takeIf { owner === app }?.let { return it }
        owner = app
        return Executors.newSingleThreadExecutor { r -> Thread(r, "AppExecutor").apply { isDaemon = true } }.also { executor = it }
    }
}
