package com.cyterix.common.concurrent

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.launch
import java.util.concurrent.Executors

/**
 * Shared coroutine scopes: work launched on singleThreadScope runs one job at a time, in launch
 * order, off the main thread; a failing job does not cancel the others.
 */
object AppCoroutineHelper {

    /**
     * One thread for the app's whole life: nothing here shuts its executor down.
     */
    val singleThreadScope: CoroutineScope =
        CoroutineScope(SupervisorJob() + Executors.newSingleThreadExecutor().asCoroutineDispatcher())
        /**
         * Renamed for Java, because the default getter name would clash with
         * getSingleThreadScope() below.
         */
        @JvmName("singleThreadScope") get

    /** The same scope, for callers that read it in accessor form. */
    fun getSingleThreadScope(): CoroutineScope = singleThreadScope

    /**
     * Runs the block on the main thread.
     */
    fun runOnUI(block: () -> Unit) {
        // A new scope on each call, so nothing cancels the block when a screen goes away.
        CoroutineScope(Dispatchers.Main).launch { block() }
    }
}
