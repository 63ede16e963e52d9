/*
 * Checks that AppContext's API service sends its calls to the base address held in a system
 * property, keeping the path and query of the absolute URL each call passes. The MockWebServer
 * answers in the order its responses were queued. The property is cleared after the test so that a
 * later test can set its own server.
 */
package com.cyterix.appbase.models

import com.cyterix.appbase.AppContext
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AppContextTest {

    private val server = MockWebServer()

    @After
    fun tearDown() {
        System.clearProperty(AppContext.PROPERTY_API_BASE)
        server.shutdown()
    }

    @Test
    fun backendCallsGoToTheConfiguredServerWithTheirPathAndBody() {
        server.enqueue(MockResponse().setBody("{}"))
        server.enqueue(MockResponse().setBody("ok"))
        // The host of each call's URL is replaced by this base: the doGet to ip-api.com arrives at
        // the mock server as /json/?a=1.
        System.setProperty(AppContext.PROPERTY_API_BASE, server.url("/").toString())
        val api = AppContext.getInstance(RuntimeEnvironment.getApplication()).appApiService

        assertEquals("{}", api.doGet("http://ip-api.com/json/", hashMapOf("a" to "1")).execute().body()!!.string())
        assertEquals("/json/?a=1", server.takeRequest().path)

        // sendFireBasePush takes the authorization header, the content type, the URL and the body
        // in that order, and the recorded request is checked for each of them.
        api.sendFireBasePush("key=k", "application/json", "https://fcm.googleapis.com/fcm/send", """{"to":"t"}""").execute()
        val push = server.takeRequest()
        assertEquals("/fcm/send", push.path)
        assertEquals("key=k", push.getHeader("Authorization"))
        assertEquals("application/json", push.getHeader("Content-Type"))
        assertEquals("""{"to":"t"}""", push.body.readUtf8())
    }
}
