/*
 * Exercises the quote editor on one editable quote, "ed1", stored as JSON content owned by
 * OWNER_ID_MY_QUOTES with a text label and an overlay image backed by a green PNG in filesDir.
 * openEditor starts the editor the same way a caller would and waits until the quote text responds
 * to taps. Tests select a view, pick a tool from editToolsContainer by its QuoteEditTools tag, act
 * on the tool's details list, slider or dialog, then press save. stored() reads the saved quote
 * back on a worker thread so the checks see what reached the database. Graphics run in native mode
 * so bitmaps and drawing are real; the shared font mapping and the reward flag are restored after
 * each test.
 */
package com.cyterix.appbase.ui.quote

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.os.Looper
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.cyterix.ads.RewardAdHandler
import com.cyterix.appbase.MApplication
import com.cyterix.appbase.R
import com.cyterix.appbase.data.QuoteData
import com.cyterix.appbase.data.fonts.FontConfigProperties
import com.cyterix.appbase.models.QuotesProvider
import com.cyterix.appbase.ui.insert
import com.cyterix.appbase.ui.rowAt
import com.cyterix.appbase.ui.views.imageeditor.ActivityImageEditor
import com.cyterix.appbase.ui.views.unlock.PremiumFeatureInfo
import com.cyterix.appbase.ui.views.unlock.UnlockFeatureDialog
import com.cyterix.appbase.ui.waitUntil
import com.google.android.material.slider.Slider
import java.io.File
import java.util.concurrent.Callable
import java.util.concurrent.Executors
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ActivityQuoteEditorTest {

    private val app = RuntimeEnvironment.getApplication()
    /**
     * The app-wide config object; its original fonts mapping is kept here so tearDown can put it
     * back.
     */
    private val config = MApplication.getAppConfig(app)
    private val configFonts = config.fontsConfig.fontsMapping

    @Before
    fun setUp() {
        // One font, "comic", for English only, so it is the single entry the font tool lists.
        config.fontsConfig.fontsMapping = hashMapOf("comic" to hashMapOf("english" to FontConfigProperties("comic", "fonts/comic.ttf", "1")))
        val photo = File(app.filesDir, "photo.png")
        photo.outputStream().use {
            // A solid green 20 × 20 PNG serves as the overlay picture; other tests reuse the same
            // path.
            Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.GREEN) }
                .compress(Bitmap.CompressFormat.PNG, 100, it)
        }
        // The same position JSON is used for the text label and the overlay image.
        val position = """{"size":"80*20","position_end_rule":"toLeft,toTop,toRight,toBottom",
            "position_end":"parent+10,parent+10,parent+10,parent+10","scale_xy":"1*1","rotation":0}"""
        // img_url is the photo path with a "file_" prefix, the same form that the saved filter
        // result is later checked against.
        val content = """{"content":{"text_properties":{"text":"#ffffff,20,impact","stroke":"#000000,0",
            "padding":"0,0,0,0","bg_color":"","border":"","border_inner":"","gravity":"center"},"position":$position},
            "overlay_image":{"position":$position,"img_url":"file_${photo.path}","color":"#00000000"}}"""
        app.insert("tb_quotes", "q_id" to "ed1", "content" to content, "hidden" to 0,
            "owner_id" to QuotesProvider.OWNER_ID_MY_QUOTES)
        app.insert("tb_quotes_text", "q_id" to "ed1", "text" to "Old text", "language" to "english")
    }

    @After
    fun tearDown() {
        config.fontsConfig.fontsMapping = configFonts
        // The reward flag is static, so it is cleared for later tests.
        RewardAdHandler.grantRewardInTests = false
    }

    /**
     * Runs block on a new single-thread executor and waits for its value, keeping provider reads
     * off the main thread.
     */
    private fun <T> background(block: () -> T): T =
        Executors.newSingleThreadExecutor().submit(Callable(block)).get()

    private fun openEditor(): ActivityQuoteEditor {
        // A plain Activity acts as the caller, so the intent and request code that start() sends
        // can be captured.
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        ActivityQuoteEditor.start(host, "ed1", true)
        val started = shadowOf(host).nextStartedActivityForResult
        assertEquals(ActivityQuoteEditor.REQ_CODE_ACTIVITY_QUOTE_EDIT, started.requestCode)
        // The editor is built from the captured intent, so it receives exactly the extras start()
        // put in.
        val editor = Robolectric.buildActivity(ActivityQuoteEditor::class.java, started.intent).setup().get()
        // Children become tappable once the quote is shown and highlighted.
        waitUntil { editor.findViewById<View>(R.id.tvQuoteText).hasOnClickListeners() }
        return editor
    }

    private fun ActivityQuoteEditor.tool(tool: QuoteEditTools): View =
        findViewById<LinearLayout>(R.id.editToolsContainer).findViewWithTag(tool)

    /** Text tool: the text editor opens on the quote's text and its result replaces it. */
    private fun ActivityQuoteEditor.editText(newText: String) {
        // Requires the text to be selected first; the tool starts an activity for a result with
        // the current text under "quote.text".
        tool(QuoteEditTools.TOOL_TYPE_TEXT_EDIT).performClick()
        val textEdit = shadowOf(this).nextStartedActivityForResult
        assertEquals("Old text", textEdit.intent.getStringExtra("quote.text"))
        // The new text comes back under EXTRA_RES_TEXT, as the text editor screen would return it.
        shadowOf(this).receiveResult(textEdit.intent, Activity.RESULT_OK,
            Intent().putExtra(ActivityQuoteTextEdit.EXTRA_RES_TEXT, newText))
    }

    /**
     * Reads ed1 from the provider on a worker thread; the !! fails the test if the quote is
     * missing.
     */
    private fun stored(): QuoteData = background { QuotesProvider.getQuoteDataFromID(app, "ed1")!! }

    @Test
    fun aTextColourFontAndFilterAreSavedToRoom() {
        val editor = openEditor()
        // Selecting the text makes the text tools act on it.
        editor.findViewById<View>(R.id.tvQuoteText).performClick()
        editor.editText("New text")

        val details = editor.findViewById<RecyclerView>(R.id.recyclerToolsDetails)
        editor.tool(QuoteEditTools.TOOL_TYPE_TEXT_COLOR).performClick()
        // The colour picker, then white, black and red.
        details.rowAt(3).itemView.performClick()
        editor.tool(QuoteEditTools.TOOL_TYPE_TEXT_FONT).performClick()
        // Row 0 of the font list is "comic", the only configured font.
        details.rowAt(0).itemView.performClick()

        // The first tap on the picture only drops the text selection.
        val picture = editor.findViewById<View>(R.id.ivBGOverlay)
        picture.performClick()
        picture.performClick()
        // With the picture selected, the filter tool starts ActivityImageEditor for a result.
        editor.tool(QuoteEditTools.TOOL_TYPE_IMAGE_FILTER).performClick()
        val imageEditor = shadowOf(editor).nextStartedActivityForResult
        assertEquals(ActivityImageEditor.REQ_CODE_ACTIVITY_EDIT_IMAGE, imageEditor.requestCode)
        // A copy of the photo is returned under "res.saved.file" as the filtered file, so the
        // overlay URL should then point to it.
        val filtered = File(app.filesDir, "filtered.png").apply { writeBytes(File(app.filesDir, "photo.png").readBytes()) }
        shadowOf(editor).receiveResult(imageEditor.intent, Activity.RESULT_OK, Intent().putExtra("res.saved.file", filtered))

        editor.findViewById<View>(R.id.btnSaveQuote).performClick()
        // Saving finishes the activity once the write is done, so the test waits for that before
        // reading the store.
        waitUntil { editor.isFinishing }

        val quote = stored()
        assertEquals("New text", quote.quoteText)
        // Row 3 of the colour list was red.
        assertEquals(Color.RED, quote.quoteLabel!!.textProperties.textColor)
        assertEquals("comic", quote.quoteLabel!!.textProperties.fontName)
        assertEquals("file_${filtered.path}", quote.overlayViewData!!.imgURL)
        assertEquals(Activity.RESULT_OK, shadowOf(editor).resultCode)
    }

    @Test
    fun theShippedTextBackgroundIsShownAndSaved() {
        val editor = openEditor()
        val text = editor.findViewById<View>(R.id.tvQuoteText)
        text.performClick()
        editor.tool(QuoteEditTools.TOOL_TYPE_TEXT_BACKGROUND_IMAGE).performClick()
        // "No background" first, then the one app_config.json ships.
        editor.findViewById<RecyclerView>(R.id.recyclerToolsDetails).rowAt(1).itemView.performClick()
        // A non-null background shows that the picked image was applied to the text view.
        assertNotNull(text.background)

        editor.findViewById<View>(R.id.btnSaveQuote).performClick()
        waitUntil { editor.isFinishing }
        // The background is saved by its resource name.
        assertEquals("res_placeholder_text_bg", stored().quoteLabel!!.textProperties.backgroundImage)
    }

    @Test
    fun savingPastTheFreeUsesOpensTheUnlockSheetAndOnlyARewardLetsItThrough() {
        // Four earlier saves use up the free uses of QUOTE_EDIT_SAVE, so this save is gated behind
        // the unlock sheet.
        repeat(4) { PremiumFeatureInfo.QUOTE_EDIT_SAVE.updateFeatureUsageCount(app) }
        val editor = openEditor()
        editor.findViewById<View>(R.id.tvQuoteText).performClick()
        editor.editText("Locked text")

        // No reward from the ads stand-in: the sheet stays and nothing is saved.
        editor.findViewById<View>(R.id.btnSaveQuote).performClick()
        // The unlock sheet is a fragment tagged "unlock_save".
        waitUntil { editor.supportFragmentManager.findFragmentByTag("unlock_save") != null }
        val sheet = editor.supportFragmentManager.findFragmentByTag("unlock_save") as UnlockFeatureDialog
        // With grantRewardInTests false, watching gives no reward: the sheet stays, the editor
        // stays open and ed1 keeps its old text.
        sheet.requireView().findViewById<View>(R.id.btnWatchVideo).performClick()
        assertTrue(sheet.isAdded)
        assertFalse(editor.isFinishing)
        assertEquals("Old text", stored().quoteText)
        // The first sheet is dismissed and its removal awaited, so the next lookup finds a fresh
        // sheet.
        sheet.dismiss()
        waitUntil { editor.supportFragmentManager.findFragmentByTag("unlock_save") == null }

        // A granted reward unlocks saving.
        RewardAdHandler.grantRewardInTests = true
        editor.findViewById<View>(R.id.btnSaveQuote).performClick()
        waitUntil { editor.supportFragmentManager.findFragmentByTag("unlock_save") != null }
        val rewardSheet = editor.supportFragmentManager.findFragmentByTag("unlock_save") as UnlockFeatureDialog
        // A granted reward closes the sheet but does not save by itself; the editor stays open.
        rewardSheet.requireView().findViewById<View>(R.id.btnWatchVideo).performClick()
        waitUntil { editor.supportFragmentManager.findFragmentByTag("unlock_save") == null }
        assertFalse(editor.isFinishing)

        // The next save passes the gate, stores the text and finishes without showing the sheet
        // again.
        editor.findViewById<View>(R.id.btnSaveQuote).performClick()
        waitUntil { editor.isFinishing }
        assertEquals("Locked text", stored().quoteText)
        assertNull(editor.supportFragmentManager.findFragmentByTag("unlock_save"))
    }

    @Test
    fun theSizeSliderOfAPictureGivenOnlyAWidthStillHasARange() {
        val photo = File(app.filesDir, "photo.png")
        // "-1" leaves the picture's height open; it lays out with no height.
        app.insert("tb_quotes", "q_id" to "ed1", "hidden" to 0, "owner_id" to QuotesProvider.OWNER_ID_MY_QUOTES,
            "content" to """{"content":{"text_properties":{"text":"#ffffff,20,impact","stroke":"#000000,0",
            "padding":"0,0,0,0","bg_color":"","border":"","border_inner":"","gravity":"center"},
            "position":{"size":"80*20","position_end_rule":"toLeft,toTop,toRight,toBottom",
            "position_end":"parent+10,parent+10,parent+10,parent+10","scale_xy":"1*1","rotation":0}},
            "overlay_image":{"img_url":"file_${photo.path}","color":"#00000000","position":{"size":"80*-1",
            "position_end_rule":"toLeft,toTop","position_end":"parent+10,parent+10","scale_xy":"1*1","rotation":0}}}""")
        val editor = openEditor()
        // Selecting the overlay, the position tool and then the "height" label points the slider
        // at the picture's height.
        editor.findViewById<View>(R.id.ivBGOverlay).performClick()
        editor.tool(QuoteEditTools.TOOL_TYPE_POSITION).performClick()
        editor.findViewById<LinearLayout>(R.id.marginLabelContainer).findViewWithTag<View>("height").performClick()

        val slider = editor.findViewById<Slider>(R.id.seekBarMargin)
        // The slider is drawn onto a 200 × 20 bitmap before its range is read.
        slider.draw(Canvas(Bitmap.createBitmap(200, 20, Bitmap.Config.ARGB_8888)))
        // The range must still run from a lower to a higher value even though the picture has no
        // laid-out height.
        assertTrue(slider.valueFrom < slider.valueTo)
    }

    @Test
    fun aBackgroundImageWithoutPositionIsShown() {
        // The content has a bg_image name but no position object for it.
        app.insert("tb_quotes", "q_id" to "ed1", "hidden" to 0, "owner_id" to QuotesProvider.OWNER_ID_MY_QUOTES,
            "content" to """{"bg_image":"res_placeholder_frame","content":{"text_properties":{"text":"#ffffff,20,impact","stroke":"#000000,0",
            "padding":"0,0,0,0","bg_color":"","border":"","border_inner":"","gravity":"center"},
            "position":{"size":"80*20","position_end_rule":"toLeft,toTop,toRight,toBottom",
            "position_end":"parent+10,parent+10,parent+10,parent+10","scale_xy":"1*1","rotation":0}}}""")
        val editor = openEditor()
        assertEquals(View.VISIBLE, editor.findViewById<View>(R.id.ivBG).visibility)
    }

    @Test
    fun deletingTheTopOverlayRemovesItAndKeepsTheLayerUnderIt() {
        // A position anchored only to the parent's left and top, used for the text and for both
        // layers.
        val position = """{"size":"80*20","position_end_rule":"toLeft,toTop","position_end":"parent+10,parent+10","scale_xy":"1*1","rotation":0}"""
        // bg_level_1 and top_overlay share the same layer JSON, so only the delete tells them
        // apart.
        val layer = """{"position":$position,"img_url":"file_${File(app.filesDir, "photo.png").path}","color":"#00000000"}"""
        app.insert("tb_quotes", "q_id" to "ed1", "hidden" to 0, "owner_id" to QuotesProvider.OWNER_ID_MY_QUOTES,
            "content" to """{"content":{"text_properties":{"text":"#ffffff,20,impact","stroke":"#000000,0",
            "padding":"0,0,0,0","bg_color":"","border":"","border_inner":"","gravity":"center"},"position":$position},
            "bg_level_1":$layer,"top_overlay":$layer}""")
        val editor = openEditor()
        // Selecting the top overlay makes it the view the delete tool acts on.
        editor.findViewById<View>(R.id.ivTopOverlay).performClick()
        editor.tool(QuoteEditTools.TOOL_TYPE_DELETE_VIEW).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Idles the main looper so the confirmed delete takes effect before saving.
        shadowOf(Looper.getMainLooper()).idle()

        editor.findViewById<View>(R.id.btnSaveQuote).performClick()
        waitUntil { editor.isFinishing }
        // The top overlay is gone while the bg_level_1 layer under it is still saved.
        assertNull(stored().topOverlay)
        assertNotNull(stored().bgLevel1Data)
    }
}
