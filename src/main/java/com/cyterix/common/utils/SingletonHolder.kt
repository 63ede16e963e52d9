package com.cyterix.common.utils

/**
 * Base for a companion object that keeps one instance, created on first use from the argument of
 * that first call; later arguments are ignored.
 */
open class SingletonHolder<out T, in A>(creator: (A) -> T) {
    private var creator: ((A) -> T)? = creator
    @Volatile
    private var instance: T? = null

    fun getInstance(arg: A): T {
        // Lock-free fast path; @Volatile makes a published instance visible to all threads.
        instance?.let { return it }
        return synchronized(this) {
            instance ?: creator!!(arg).also {
                instance = it
                // Dropping the creator frees whatever it captured.
                creator = null
            }
        }
    }
}
