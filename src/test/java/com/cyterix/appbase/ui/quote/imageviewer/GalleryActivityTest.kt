/*
 * Checks GalleryActivity's picture flow. Adding a picture goes through the cropper, is saved under
 * the "-1" images in Room, and is returned as a path, and on the next opening it is listed and can
 * be picked again. openGallery starts the activity for a result from a bare host. The grid holds a
 * "mine" title, the add cell, that owner's pictures, and then the library title and its pictures.
 * Room queries run through background, off the test thread.
 */
package com.cyterix.appbase.ui.quote.imageviewer

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.cyterix.appbase.R
import com.cyterix.appbase.db.AppRoomDatabase
import com.cyterix.appbase.models.UpgradeHandler
import com.cyterix.appbase.ui.rowAt
import com.cyterix.appbase.ui.waitUntil
import com.theartofdev.edmodo.cropper.CropImage
import java.io.File
import java.util.concurrent.Callable
import java.util.concurrent.Executors
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class GalleryActivityTest {

    private val app = RuntimeEnvironment.getApplication()

    /**
     * Each call submits the block to a new single-thread executor and blocks on get() until it
     * returns.
     */
    private fun <T> background(block: () -> T): T =
        Executors.newSingleThreadExecutor().submit(Callable(block)).get()

    private fun openGallery(host: Activity): GalleryActivity {
        GalleryActivity.start(host)
        val started = shadowOf(host).nextStartedActivityForResult
        assertEquals(GalleryActivity.REQ_CODE_GALLERY_ACTIVITY, started.requestCode)
        return Robolectric.buildActivity(GalleryActivity::class.java, started.intent).setup().get()
    }

    @Test
    fun anAddedPictureIsStoredChosenAndOfferedNextTime() {
        // The home screen's first run brings app_config.json's image library into the store.
        assertTrue(UpgradeHandler.isNewVersion(app))
        // The library import runs asynchronously, so the test waits until Room holds images under
        // "-2".
        waitUntil { background { AppRoomDatabase.getDatabase(app)!!.galleryDAO().getImages("-2") }.isNotEmpty() }
        // A 30x20 solid blue PNG in the cache directory stands as the cropper's output.
        val picked = File(app.cacheDir, "picked.png")
        picked.outputStream().use {
            Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.BLUE) }
                .compress(Bitmap.CompressFormat.PNG, 100, it)
        }
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()

        // Mine title, the "add" cell, store title, the store picture.
        val gallery = openGallery(host)
        val grid = gallery.findViewById<RecyclerView>(R.id.recyclerGallery)
        // Four rows means the library import produced exactly one picture.
        waitUntil { grid.adapter?.itemCount == 4 }
        // The add cell opens the cropper for a result instead of choosing anything.
        grid.rowAt(1).itemView.performClick()
        val crop = shadowOf(gallery).nextStartedActivityForResult
        assertEquals(CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE, crop.requestCode)
        // The crop result is returned with the picked file's URI, and then save stores it.
        shadowOf(gallery).receiveResult(crop.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picked)))
        gallery.findViewById<View>(R.id.btnSave).performClick()
        waitUntil { gallery.isFinishing }

        val mine = background { AppRoomDatabase.getDatabase(app)!!.galleryDAO().getImages("-1") }
        // Exactly one picture is now stored under "-1", and its path is what the result hands
        // back.
        assertEquals(1, mine.size)
        val chosen = GalleryActivity.getImageFromResult(shadowOf(gallery).resultIntent)
        assertEquals(mine[0].imgPath, chosen)
        // The saved path resolves to a real file in the gallery's image folder.
        assertTrue(ImageViewerFileUtils.getGalleryImageFile(app, chosen!!).exists())

        // Next time the picture is offered among mine, and picking it hands back the same path.
        val again = openGallery(host)
        val grid2 = again.findViewById<RecyclerView>(R.id.recyclerGallery)
        // Five rows: the new picture now sits between the add cell and the library title.
        waitUntil { grid2.adapter?.itemCount == 5 }
        // Row 2 is the stored picture, the first item after the "mine" title and the add cell.
        grid2.rowAt(2).itemView.performClick()
        again.findViewById<View>(R.id.btnSave).performClick()
        waitUntil { again.isFinishing }
        assertEquals(chosen, GalleryActivity.getImageFromResult(shadowOf(again).resultIntent))
    }

    @Test
    fun withNothingStoredYetTheAddCellIsOfferedAndOpensThePicker() {
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()

        // Only the mine title and the "add" cell.
        val gallery = openGallery(host)
        val grid = gallery.findViewById<RecyclerView>(R.id.recyclerGallery)
        // With no library import and no pictures of the user's own, only the title and the add
        // cell remain.
        waitUntil { grid.adapter?.itemCount == 2 }
        grid.rowAt(1).itemView.performClick()
        assertEquals(CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE, shadowOf(gallery).nextStartedActivityForResult.requestCode)
    }
}
