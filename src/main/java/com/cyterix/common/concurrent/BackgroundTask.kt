package com.cyterix.common.concurrent

import java.util.concurrent.Executors

object BackgroundTask {
    /**
     * Unbounded: threads are made as needed and idle ones reused.
     */
    private val executor = Executors.newCachedThreadPool()

    /**
     * Runs the block on a pooled background thread and returns at once.
     */
    fun runOnBackgroundThread(block: () -> Unit) {
        executor.execute(block)
    }
}
