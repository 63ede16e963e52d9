package com.cyterix.appbase.ui

import android.app.Application
import android.os.Looper
import androidx.recyclerview.widget.RecyclerView
import com.cyterix.appbase.db.AppRoomDatabase
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Writes rows straight into the app's Room database (values bound as parameters). */
fun Application.insert(table: String, vararg values: Pair<String, Any?>) {
    // Table and column names are spliced into the SQL and only values are bound; INSERT OR REPLACE
    // lets a test reseed the same key.
    val sql = "INSERT OR REPLACE INTO $table (${values.joinToString { it.first }}) " +
            "VALUES (${values.joinToString { "?" }})"
    AppRoomDatabase.getDatabase(this)!!.openHelper.writableDatabase.execSQL(sql, values.map { it.second }.toTypedArray())
}

/** Runs the main looper (and its frames) until the condition holds. */
fun waitUntil(timeoutMs: Long = 5000, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (System.currentTimeMillis() < end) {
        // Each turn advances the main looper 20 ms so posted work and frames run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        if (condition()) return
        // The short sleep lets background threads move on between checks.
        Thread.sleep(10)
    }
    // A timeout throws rather than returning, so the test fails here.
    throw AssertionError("Condition not met in time")
}

/** The row at a position, scrolled to and laid out. */
fun RecyclerView.rowAt(position: Int): RecyclerView.ViewHolder {
    scrollToPosition(position)
    // A view holder exists only after the scrolled-to row is laid out.
    waitUntil { findViewHolderForAdapterPosition(position) != null }
    return findViewHolderForAdapterPosition(position)!!
}
