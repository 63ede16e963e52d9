package com.cyterix.appbase.models

import android.os.Looper
import androidx.lifecycle.LiveData
import org.robolectric.Shadows.shadowOf

/**
 * Waits, running the main looper that delivers postValue, until the live data holds a value that
 * is not `previous` and satisfies the condition.
 */
fun <T> LiveData<T>.await(previous: T? = null, timeoutMs: Long = 5000, condition: (T) -> Boolean = { true }): T {
    val end = System.currentTimeMillis() + timeoutMs
    while (System.currentTimeMillis() < end) {
        // postValue only reaches the live data once the main looper runs.
        shadowOf(Looper.getMainLooper()).idle()
        val v = value
        // The test is by identity, so a newly posted value that equals previous still counts.
        if (v != null && v !== previous && condition(v)) return v
        Thread.sleep(10)
    }
    throw AssertionError("No matching value in time; last = $value")
}
