/*
 * Checks QuotesLibraryJsonHandler.process on three library items. The item already marked
 * processed is not requested. The item flagged available_in_db is marked processed without a
 * download. Only the new item's file is fetched from the mock server, and its SQL runs against
 * Room. Each served file maps a table name to a list of URL-encoded INSERT statements.
 */
package com.cyterix.appbase.repositories

import android.app.Application
import com.cyterix.appbase.AppContext
import com.cyterix.appbase.db.AppRoomDatabase
import com.cyterix.appbase.db.SharedPrefStorage
import com.cyterix.appbase.models.BackgroundTestSupport.background
import com.cyterix.appbase.models.BackgroundTestSupport.serve
import java.net.URLEncoder
import okhttp3.mockwebserver.MockWebServer
import org.json.JSONArray
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class QuotesLibraryJsonHandlerTest {

    private val app: Application = RuntimeEnvironment.getApplication()
    /**
     * This server serves the library files, and tearDown shuts it down.
     */
    private val server = MockWebServer()

    @After
    fun tearDown() {
        System.clearProperty(AppContext.PROPERTY_API_BASE)
        server.shutdown()
    }

    /**
     * Builds a URL-encoded INSERT of a bare tb_quotes row. For example, insert("qlib_new") adds
     * q_id qlib_new with content {} and owner -1 once it is decoded.
     */
    private fun insert(id: String) =
        URLEncoder.encode("INSERT INTO tb_quotes (q_id, content, owner_id) VALUES ('$id', '{}', '-1')", "UTF-8")

    @Test
    fun onlyNewItemsMissingFromTheShippedDatabaseAreApplied() {
        // Each of the three items gets its own file, so the request log shows exactly which items
        // were downloaded.
        serve(server, mapOf(
            "/lib/new.json" to """{"tb_quotes":["${insert("qlib_new")}"]}""",
            "/lib/done.json" to """{"tb_quotes":["${insert("qlib_done")}"]}""",
            "/lib/shipped.json" to """{"tb_quotes":["${insert("qlib_shipped")}"]}""",
        ))
        System.setProperty(AppContext.PROPERTY_API_BASE, server.url("/").toString())
        // lib_done is marked processed before the run, so it must be skipped.
        SharedPrefStorage.setQuotesLibraryItemProcessed(app, "lib_done")
        // Builds one item's JSON; extra is appended raw and must begin with a comma.
        fun item(name: String, extra: String = "") = """{"item_name":"lib_$name","path":"${server.url("/lib/$name.json")}"$extra}"""

        background {
            QuotesLibraryJsonHandler(app).process(JSONArray(
                "[${item("done")}, ${item("shipped", ""","available_in_db":true,"version":0""")}, ${item("new", ""","version":5""")}]"))
        }

        // Only /lib/new.json was requested: the processed item and the shipped item cause no
        // request.
        assertEquals(listOf("/lib/new.json"), List(server.requestCount) { server.takeRequest().path })
        val quotesDAO = AppRoomDatabase.getDatabase(app)!!.quotesDAO()
        // Only qlib_new exists in Room; qlib_shipped's SQL never ran, even though its file was
        // served.
        assertEquals(listOf(true, false, false), background {
            listOf("qlib_new", "qlib_done", "qlib_shipped").map { quotesDAO.getQuoteForId(it) != null }
        })
        // The shipped item is marked processed anyway, so a later run also skips it.
        assertTrue(SharedPrefStorage.isQuotesLibraryItemProcessed(app, "lib_shipped"))
    }
}
