package com.cyterix.appbase

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import java.io.File
import java.time.Duration
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog

/**
 * The host's part of the README's start command (not a test: run it with -Dtest=StartApp). It
 * starts the app as the launcher would, follows each activity the app starts or finishes, and
 * prints the texts of the screen on top and writes a PNG of it. -Dtaps="A,B" taps the views
 * showing those texts, one per screen, as a user would.
 */
@RunWith(StartApp.Runner::class)
class StartApp {

    /** Robolectric's native graphics draw the PNGs; it has no native runtime for Linux on arm64. */
    class Runner(testClass: Class<*>) : RobolectricTestRunner(testClass) {
        companion object {
            /**
             * Set as the runner class loads, before Robolectric reads robolectric.graphicsMode.
             */
            val nativeGraphics = !(System.getProperty("os.name").startsWith("Linux") &&
                System.getProperty("os.arch") in setOf("aarch64", "arm64"))

            init {
                if (nativeGraphics) System.setProperty("robolectric.graphicsMode", "NATIVE")
            }
        }
    }

    private val app = RuntimeEnvironment.getApplication()
    /**
     * -Dscreens sets the PNG folder, which is created when missing.
     */
    private val out = File(System.getProperty("screens", "target/screens")).apply { mkdirs() }
    /**
     * Blank entries are dropped, so an empty -Dtaps means no taps at all.
     */
    private val taps = System.getProperty("taps", "").split(",").map { it.trim() }.filter { it.isNotEmpty() }.toMutableList()
    /**
     * Each open activity with the request code it was started with; -1 when it expects no result.
     */
    private val stack = ArrayList<Pair<ActivityController<out Activity>, Int>>()
    private var screens = 0

    @Test
    fun start() {
        val launcher = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName)
        // The activity that resolves MAIN/LAUNCHER in this package; throws when there is none.
        val launch = app.packageManager.resolveActivity(launcher, 0)!!.activityInfo.name
        open(Intent(launcher).setClassName(app, launch), -1)
        // At most 30 screens are shown, so screens that keep starting each other still end the
        // run.
        while (stack.isNotEmpty() && screens < 30) {
            settle()
            // A start the app asked for since the last turn, taken off Robolectric's queue.
            val started = shadowOf(app).nextStartedActivityForResult
            val (top, _) = stack.last()
            when {
                started != null -> {
                    // A finishing activity is not paused here; it stays under the new one.
                    if (!top.get().isFinishing) top.pause().stop()
                    open(started.intent, started.requestCode)
                }
                // Nothing started and the top is finishing: it leaves, and the one under it comes
                // back.
                top.get().isFinishing -> close()
                else -> {
                    show(top.get())
                    // The run ends when the taps run out, or a tap finds no view or clicks
                    // nothing.
                    if (taps.isEmpty() || !tap(top.get(), taps.removeAt(0))) return
                }
            }
        }
    }

    private fun open(intent: Intent, requestCode: Int) {
        println("-> starts ${intent.component?.className}")
        // setup() drives the activity through create, start, resume and visible.
        stack.add(Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup() to requestCode)
    }

    private fun close() {
        val (done, requestCode) = stack.removeAt(stack.size - 1)
        println("<- ${done.get().javaClass.simpleName} finishes")
        done.pause().stop().destroy()
        val (back, _) = stack.lastOrNull() ?: return
        // Only a start with a request code gets the result back, as startActivityForResult would.
        if (requestCode >= 0) shadowOf(back.get()).receiveResult(done.get().intent, shadowOf(done.get()).resultCode, shadowOf(done.get()).resultIntent)
        // restart() takes the stopped activity to started; resume() brings it to the front.
        back.restart().resume()
    }

    /** Runs the main looper for 3 s, so that background loads reach the screen. */
    private fun settle() {
        // 60 x 50 ms of looper time; the 10 ms sleeps give background threads real time to finish.
        repeat(60) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(10)
        }
    }

    private fun show(activity: Activity) {
        // A showing dialog covers the activity, so its texts and PNG are taken instead.
        val dialog = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }
        val root = dialog?.window?.decorView ?: activity.window.decorView
        println("== ${activity.javaClass.simpleName}${if (dialog != null) " (dialog)" else ""} ==")
        texts(root).forEach { println("  $it") }
        // Two-digit number in show order: the third screen, of activity X, is 03_X.png.
        val name = "%02d_%s.png".format(++screens, activity.javaClass.simpleName)
        if (!Runner.nativeGraphics) return println("  (no PNG: Robolectric's native graphics do not run on Linux arm64)")
        // At least 1x1, because a bitmap with a zero side throws.
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        File(out, name).outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("  PNG: ${File(out, name).absolutePath}")
    }

    private fun texts(view: View): List<String> = when {
        // isShown covers ancestors too, so hidden subtrees give no text.
        !view.isShown -> emptyList()
        view is TextView -> listOfNotNull(view.text?.toString()?.trim()?.takeIf { it.isNotEmpty() })
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun tap(activity: Activity, text: String): Boolean {
        val root = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.window?.decorView ?: activity.window.decorView
        var view: View? = find(root, text) ?: return false.also { println("-- no view shows \"$text\"") }
        // The matched text view is often not clickable itself, so its nearest clickable ancestor
        // takes the tap.
        while (view != null && !view.isClickable) view = view.parent as? View
        println("-- taps \"$text\"")
        return view?.performClick() == true
    }

    private fun find(view: View, text: String): View? = when {
        !view.isShown -> null
        // Ignores case and outer spaces; the first match in depth-first order wins.
        view is TextView && view.text.toString().trim().equals(text, ignoreCase = true) -> view
        view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { find(view.getChildAt(it), text) }
        else -> null
    }
}
