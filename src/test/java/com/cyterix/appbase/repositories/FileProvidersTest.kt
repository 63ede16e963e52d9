/*
 * Robolectric tests that check two things: files the app writes are served through content URIs
 * that read back the same bytes, and a remote video is downloaded in full. Each test creates its
 * file or mock server and calls the app code. The first test reads the result back through the
 * app's content resolver. The second reads the file path that QuoteViewDownloader passes to its
 * completion callback.
 */
package com.cyterix.appbase.repositories

import android.app.Application
import android.graphics.Bitmap
import android.os.Build
import android.os.Environment
import com.cyterix.appbase.data.QuoteData
import com.cyterix.appbase.ui.Constants
import com.cyterix.common.utils.FileUtils
import java.io.File
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class FileProvidersTest {

    /**
     * This one Robolectric application serves as the context for every call, so both tests read
     * and write under the same app directories.
     */
    private val app: Application = RuntimeEnvironment.getApplication()

    /**
     * Opens the URI through the content resolver, so the read goes through whichever provider owns
     * the URI's authority; the `!!` turns a null stream into a test failure.
     */
    private fun readBack(uri: android.net.Uri) = app.contentResolver.openInputStream(uri)!!.use { it.readBytes() }

    @Test
    fun sharedScreenshotAndDownloadedFileAreServedByTheirProviders() {
        // A 4x4 bitmap is enough for saveImageToCacheFolder to write a real JPEG at quality 100.
        val bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)
        val shared = FileUtils.saveImageToCacheFolder(
            app, bitmap, Constants.IMAGE_PATH.SCREENSHOT_FILE_NAME, Constants.IMAGE_PATH.IMAGES_FOLDER_NAME,
            100, Constants.IMAGE_PATH.getAuthority(app), Bitmap.CompressFormat.JPEG
        )!!
        assertEquals("com.cyterix.appbase.share.image", shared.authority)
        val screenshot = Constants.IMAGE_PATH.getShareFile(app, Constants.IMAGE_PATH.SCREENSHOT_FILE_NAME)
        // The bytes read through the URI must equal the bytes in the file that getShareFile names,
        // so the share.image provider has to map this URI to that exact file.
        assertArrayEquals(screenshot.readBytes(), readBack(shared))

        // The file sits in the app's external Downloads folder, and getUriFromFile must pick the
        // fileprovider authority for it rather than the share.image one.
        val download = File(app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "quote.mp4").apply { writeText("video") }
        val opened = FileUtils.getUriFromFile(app, download)
        assertEquals("com.cyterix.appbase.android.fileprovider", opened.authority)
        assertEquals("video", String(readBack(opened)))
    }

    @Test
    fun aVideoNotYetCachedIsDownloadedWhole() {
        // The 18-character phrase repeated 2000 times makes a 36,000-character body, so a download
        // that stopped after one buffer would fail the equality check below.
        val video = "not really an mp4 ".repeat(2000)
        MockWebServer().use { server ->
            server.enqueue(MockResponse().setBody(video))
            // The videoUrl is "video:_" followed by the mock server's address; this is the form
            // downloadVideoType is given here.
            val quote = QuoteData().apply { videoUrl = "video:_" + server.url("/clip.mp4") }
            // The callback may run on another thread; this queue hands its result to the test
            // thread.
            val done = LinkedBlockingQueue<QuoteViewDownloader.DownloadMediaResult>()

            // Robolectric's media store refuses videos in Download; before Android 10 the export is a plain file.
            ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", Build.VERSION_CODES.P)

            // A true return only means the download was accepted; the result arrives later through
            // onDownloadComplete.
            assertTrue(QuoteViewDownloader.downloadVideoType(app, quote, onDownloadComplete = { done.put(it) }))
            // poll waits at most 10 seconds and returns null on timeout, which the `!!` turns into
            // a failure. destinationUri is read as a plain path, which matches the pre-Android-10
            // file export selected above.
            val exported = File(done.poll(10, TimeUnit.SECONDS)!!.destinationUri!!)
            assertEquals(video, exported.readText())
        }
    }
}
