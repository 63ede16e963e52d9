/*
 * Shows the user's profile screen: avatar, name, a carousel of favourite quotes and the daily
 * quote reminder time and switch. onCreate inflates the layout, records the quotes language and
 * calls init, which wires the menu, the reminder controls and the ViewModel observer, then loads
 * the stored avatar off the main thread. Each favourites emission from QuotesProvider rebuilds the
 * carousel adapter and stores the list in the companion object, where the selection listener,
 * onResume and onDestroy read it. A picked image comes back through onActivityResult, is written
 * to storage, shown, flagged in the companion and uploaded.
 */
package com.cyterix.appbase.ui.activities

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.core.app.ActivityOptionsCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.jackandphantom.carouselrecyclerview.CarouselLayoutManager
import com.jackandphantom.carouselrecyclerview.CarouselRecyclerview
import com.cyterix.appbase.R
import com.cyterix.appbase.data.QuoteData
import com.cyterix.appbase.db.AppSharedPref
import com.cyterix.appbase.db.SharedPrefStorage
import com.cyterix.appbase.models.AlarmQuoteReminder
import com.cyterix.appbase.models.QuotesProvider
import com.cyterix.appbase.repositories.UserInfoClient
import com.cyterix.appbase.ui.adapters.QuotesAdapter
import com.cyterix.appbase.ui.quote.QuoteView
import com.cyterix.appbase.utils.FileUtils
import com.cyterix.baseui.BaseActivity
import com.cyterix.common.logging.Logger
import com.theartofdev.edmodo.cropper.CropImage
import com.theartofdev.edmodo.cropper.CropImageView
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog

import java.util.ArrayList
import java.util.Calendar

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import xyz.klinker.android.drag_dismiss.DragDismissIntentBuilder

class ActivityProfile : BaseActivity() {

    private val TAG = "ActivityProfile"

    /**
     * Language in effect when the screen opened or when favourites were last reloaded;
     * onMenuClosed compares against it to decide whether to reload.
     */
    private var prevSelectedLanguage: String = ""


    private lateinit var recyclerFavouritesCarousel: CarouselRecyclerview
    /**
     * These lazy lookups resolve on first access, so they must not be touched before
     * setContentView in onCreate.
     */
    private val ivProfileImg by lazy { findViewById<ImageView>(R.id.ivProfileImg) }
    private val ivProfileBigBG by lazy { findViewById<ImageView>(R.id.ivProfileBigBG) }
    private val tvProfileNameEmpty by lazy { findViewById<TextView>(R.id.tvProfileNameEmpty) }
    private val tvProfileName by lazy { findViewById<TextView>(R.id.tvProfileName) }
    private val tvDailyQuotesTime by lazy { findViewById<TextView>(R.id.tvDailyQuotesTime) }
    private val btnReminder by lazy { findViewById<CompoundButton>(R.id.btnReminder) }
    private val btnBack by lazy { findViewById<View>(R.id.btnBack) }
    private val ivChangeProfile by lazy { findViewById<View>(R.id.ivChangeProfile) }
    private var menuViewBinder: MenuViewBinder? = null


    private var quotesAdapter: QuotesAdapter? = null
    private lateinit var quotesProvider: QuotesProvider

    companion object {
        /**
         * Reset to false in each onCreate and set to true once a cropped image has been saved.
         */
        var isProfileImageChanged = false
        /**
         * When true on resume, the carousel is rebuilt from quotesList and the flag is cleared.
         */
        var refreshAdapter = false
        /**
         * The latest favourites list; it is read by the selection listener and by onResume, and
         * cleared in onDestroy.
         */
        var quotesList: ArrayList<QuoteData>? = null

        private val arrDummyProfilesRes = arrayListOf(R.drawable.ic_avatar_one)
        private var dummyProfileID: Int? = null

        /**
         * Picks a placeholder avatar once and caches it in the companion, so every later call in
         * the process returns the same resource.
         */
        fun getDummyProfileID(context: Context): Int {
            dummyProfileID?.also {
                return it
            }

            // Math.random() is below 1, so index stays below the list size; with the single entry
            // here it is always 0.
            val index = (Math.random() * arrDummyProfilesRes.size).toInt()
            dummyProfileID =
                arrDummyProfilesRes[if (index >= arrDummyProfilesRes.size) arrDummyProfilesRes.size - 1 else index]

            return dummyProfileID!!
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Cleared on every creation so the flag only reflects a change made in this instance.
        isProfileImageChanged = false

        setContentView(R.layout.activity_profile)

        // Read before init so the menu-close handler has a baseline to compare against.
        prevSelectedLanguage = SharedPrefStorage.getQuotesLanguage(applicationContext)

        init()

        // The first display skips the pop-in animation; later updates from the time picker use the
        // default, animated version.
        displayReminderTime(false)


        supportActionBar?.hide()


    }

    /**
     * Posts to the main dispatcher, so callers may invoke it from IO coroutines, as init and
     * onActivityResult do.
     */
    private fun setProfileImage(bitmapProfile: Bitmap?, showAnim: Boolean) {
        GlobalScope.launch(Dispatchers.Main) {

            // A null bitmap means no saved image, so both the avatar and the faded background get
            // the placeholder; the scale-in animation runs only for a real bitmap.
            if (bitmapProfile == null) {
                ivProfileImg.setImageResource(getDummyProfileID(applicationContext))
                ivProfileBigBG.setImageResource(getDummyProfileID(applicationContext))
            } else {
                ivProfileImg.setImageBitmap(bitmapProfile)
                ivProfileBigBG.setImageBitmap(bitmapProfile)

                if (showAnim) {
                    ivProfileImg.scaleX = 0.0f
                    ivProfileImg.scaleY = 0.0f
                    ivProfileImg.animate().scaleX(1.0f).scaleY(1.0f).setDuration(200).start()
                }
            }
        }
    }

    /**
     * The ViewModel is scoped to this activity; every emission of the favourites LiveData rebuilds
     * the carousel on the main thread, and getFavourites starts the first load.
     */
    private fun registerObserver() {

        // Assigned here during init; onMenuClosed uses it later, so registerObserver must run
        // before the menu can be closed.
        quotesProvider =
            ViewModelProvider(
                this,
                ViewModelProvider.AndroidViewModelFactory(applicationContext as Application)
            ).get(QuotesProvider::class.java)

        val profile = this

        quotesProvider.liveQuotesListFavourites.observe(
            this@ActivityProfile,
            Observer { quotesList ->
                GlobalScope.launch(Dispatchers.Main) {

                    profile.displayFavouriteCarousel(quotesList)
                }
            })

        quotesProvider.getFavourites()

    }


    override fun onResume() {
        super.onResume()

        displayProfileName()

        // Rebuilds from the cached companion list only when the shared flag is set, then clears
        // the flag so the next resume skips the rebuild.
        if (refreshAdapter) {

            quotesList?.also {
                displayFavouriteCarousel(it)
            }

            refreshAdapter = false
        }
    }


    private fun displayProfileName() {

        val profileName =
            SharedPrefStorage.getProfileName(applicationContext, -1)
        // With no name, the placeholder is shown by alpha rather than visibility, so it stays
        // clickable and opens the name screen.
        if (profileName.isNullOrEmpty()) {

            tvProfileNameEmpty.alpha = 1.0f
            tvProfileName.visibility = View.INVISIBLE

        } else {

            tvProfileNameEmpty.alpha = 0.0f
            tvProfileName.visibility = View.VISIBLE
            tvProfileName.text = profileName
        }
    }


    /**
     * Each call creates a fresh adapter. The list is stored in the companion first, because the
     * selection listener and onResume read it from there.
     */
    fun displayFavouriteCarousel(quotesList: ArrayList<QuoteData>) {

        ActivityProfile.quotesList = quotesList

        val height: Int = recyclerFavouritesCarousel.width
        val width: Int = recyclerFavouritesCarousel.height

        quotesAdapter = QuotesAdapter(quotesList, height, width, true)

        quotesAdapter?.quoteItemClickListener = quoteItemClickListener
        quotesAdapter?.itemLayoutID = R.layout.item_view_fav_content
        // The adapter's infinite flag is set only when there are fewer than four quotes.
        quotesAdapter?.isInfinite = quotesList.size < 4
        quotesAdapter?.transformImageWidth = true
        recyclerFavouritesCarousel.setAdapter(quotesAdapter)
        recyclerFavouritesCarousel.set3DItem(true)
        recyclerFavouritesCarousel.setIntervalRatio(0.55f)
        recyclerFavouritesCarousel.setInfinite(true)

        recyclerFavouritesCarousel.setAlpha(false)
        recyclerFavouritesCarousel.setFlat(false)

        recyclerFavouritesCarousel.getCarouselLayoutManager()
        recyclerFavouritesCarousel.getSelectedPosition()

        recyclerFavouritesCarousel.setItemSelectListener(carouselSelectListener)

        // An empty list hides the carousel but keeps its layout space.
        recyclerFavouritesCarousel.visibility =
            if (quotesList.size == 0) View.INVISIBLE else View.VISIBLE

    }

    private val quoteItemClickListener = object : QuotesAdapter.QuoteItemClickListener {

        override fun onQuoteClick(position: Int, quoteView: QuoteView) {

            launchFavFullScreen(position, quoteView)

        }
    }

    /**
     * Opens the favourites screen at the tapped position with a drag-to-dismiss style and a
     * shared-element transition from the tapped view.
     */
    private fun launchFavFullScreen(position: Int, view: View) {

        val intent = Intent(baseContext, ActivityFavourites::class.java)

        // The builder applies its settings to the intent passed to build, which is then started
        // below.
        DragDismissIntentBuilder(applicationContext)
            .setTheme(
                DragDismissIntentBuilder.Theme.LIGHT
            )
            .setPrimaryColorResource(R.color.transparent)
            .setShowToolbar(false)
            .setShouldScrollToolbar(false)
            .setFullscreenOnTablets(true)
            .setDragElasticity(DragDismissIntentBuilder.DragElasticity.XLARGE)
            .setDrawUnderStatusBar(true)
            .build(intent)

        intent.putExtra(
            "position", position
        )

        // The transition name must match the transitionName of the target view in the launched
        // screen, or no shared-element animation plays.
        val options =
            ActivityOptionsCompat.makeSceneTransitionAnimation(
                this,
                view, "ii2"
            )
        startActivity(intent, options.toBundle())

    }

    private fun launchProfileNameScreen(view: View) {

        val intent = Intent(baseContext, ActivityProfileName::class.java)
        val options = ActivityOptionsCompat
            .makeSceneTransitionAnimation(
                this,
                view, "profile_name"
            )
        startActivity(intent, options.toBundle())

    }

    private fun onFavViewItemClick(quoteView: QuoteView, position: Int) {
        Toast.makeText(applicationContext, "click $position", Toast.LENGTH_SHORT).show()
    }


    /**
     * Carousel positions keep growing while the list wraps around, so they are reduced modulo the
     * list size; with 3 quotes, position 7 maps to quote 1.
     */
    private val carouselSelectListener = object : CarouselLayoutManager.OnSelected {

        override fun onItemSelected(position: Int) {

            quotesList?.also {

                val quoteIndex = position % it.size

                if (quoteIndex >= it.size) {
                    Logger.e(TAG, "Position is out of bound $quoteIndex")
                    return
                }

                val quote = it[quoteIndex]
                // The view is looked up by the raw carousel position, not the reduced index,
                // because that is the position the layout manager knows.
                val holder =
                    recyclerFavouritesCarousel.getCarouselLayoutManager().findViewByPosition(position)
                val quoteView = holder?.findViewById<QuoteView>(R.id.quoteView)
                quoteView?.also {

                    // Redraws the selected item at the fixed favourite-item width and the carousel
                    // height, without loading images.
                    it.displayQuote(
                        quote,
                        resources.getDimensionPixelOffset(R.dimen.profile_fav_list_item_width),
                        recyclerFavouritesCarousel.height,
                        loadImages = false,
                        transformImageToWidth = true
                    )
                }


            }

        }

    }


    /**
     * Opens in 12-hour mode at the current time. The chosen time is stored as minutes since
     * midnight (14:30 becomes 870), then the alarm is rescheduled and the label is redrawn with
     * animation.
     */
    private fun showTimePicker() {
        val calendar: Calendar = Calendar.getInstance()
        TimePickerDialog.newInstance(
            { view, hourOfDay, minute, second ->

                Logger.d(TAG, "Hour $hourOfDay,Minute $minute")

                SharedPrefStorage.setDailyReminderTime(
                    applicationContext,
                    (hourOfDay * 60) + minute
                )

                AlarmQuoteReminder(applicationContext).schedule()

                displayReminderTime()

            },
            calendar.get(Calendar.HOUR_OF_DAY),
            calendar.get(Calendar.MINUTE),
            false
        )
            .show(supportFragmentManager, "Datepickerdialog")
    }

    /**
     * Reads the minutes-since-midnight value and splits it into a 12-hour clock and a time-of-day
     * label. For example, 870 gives hour 14, shown as 2, and minute 30, giving "2:30" with the
     * noon label. A value of 5 gives hour 0, shown as 12, giving "12:05".
     */
    private fun displayReminderTime(showAnim: Boolean = true) {
        val reminderTimeSeconds =
            SharedPrefStorage.getDailyReminderTime(applicationContext)

        var hour = (reminderTimeSeconds / 60)

        hour = if (hour > 12) hour - 12 else hour
        hour = if (hour == 0) 12 else hour

        val minute = (reminderTimeSeconds % 60)
        var txtId: Int? = null

        // The ranges overlap, so the first match wins: hour 4 gives midnight, 6 gives dawn, 16
        // gives noon, 19 gives dusk, 20 gives evening and 21 to 23 give night.
        when (val timeHour = (reminderTimeSeconds / 60)) {
            in 0..1 -> txtId = R.string.profile_daily_q_mid_night
            in 1..4 -> txtId = R.string.profile_daily_q_mid_night
            in 4..6 -> txtId = R.string.profile_daily_q_dawn
            in 6..11 -> txtId = R.string.profile_daily_q_morning
            in 12..16 -> txtId = R.string.profile_daily_q_noon
            in 16..19 -> txtId = R.string.profile_daily_q_dusk
            in 19..20 -> txtId = R.string.profile_daily_q_evening
            in 20..24 -> txtId = R.string.profile_daily_q_night
        }

        if (txtId != null) {

            val minuteString = minute.toString()
            // Minutes below 10 get a leading zero so "12:5" prints as "12:05".
            tvDailyQuotesTime.text = String.format(
                getString(txtId),
                hour.toString() + ":" + if (minuteString.length >= 2) minuteString else "0" + minuteString
            )

            if (showAnim) {

                tvDailyQuotesTime.alpha = 0.0f
                tvDailyQuotesTime.scaleX = 0.0f
                tvDailyQuotesTime.scaleY = 0.0f
                tvDailyQuotesTime.animate().alpha(1.0f).scaleX(1.0f).scaleY(1.0f).setDuration(200)
                    .start()

            } else tvDailyQuotesTime.alpha = 1.0f
        }

    }


    /**
     * Persists the new switch state, then plays a pulse: each animator shrinks one axis to zero in
     * 100 ms and reverses once, and both run together for 200 ms in total.
     */
    private val onReminderCheckChange =
        CompoundButton.OnCheckedChangeListener { buttonView, isChecked ->

            SharedPrefStorage.setIsNotificationEnabled(applicationContext, isChecked)

                val anim1 = ObjectAnimator.ofFloat(btnReminder, "scaleX", 0.0f).setDuration(100)
                val anim2 = ObjectAnimator.ofFloat(btnReminder, "scaleY", 0.0f).setDuration(100)

                anim1.repeatMode = ValueAnimator.REVERSE
                anim1.repeatCount = 1

                anim2.repeatMode = ValueAnimator.REVERSE
                anim2.repeatCount = 1

                val set = AnimatorSet()
                set.play(anim1).with(anim2)
                set.start()

        }

    /**
     * Called in init before the listener is attached, so setting the initial checked state neither
     * rewrites the preference nor plays the pulse.
     */
    private fun showReminderActiveState() {

        btnReminder.isChecked =
            SharedPrefStorage.getIsNotificationEnabled(applicationContext)
    }

    /**
     * Back first closes an open menu and stays on this screen; only a second press leaves the
     * activity.
     */
    override fun onBackPressed() {
        menuViewBinder?.let {

            if (it.isVisible) {
                it.menuVisibility(false)
                return
            }
        }
        super.onBackPressed()

    }

    /**
     * Crop results are handled here. Any other successful result is forwarded to the menu, and
     * non-crop results that are not OK are ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {

            if (resultCode == Activity.RESULT_OK) {
                val result = CropImage.getActivityResult(data)

                // Writing the image runs on the IO dispatcher; setProfileImage moves the view
                // update back to the main thread.
                GlobalScope.launch(Dispatchers.IO) {

                    val profileBitmap =
                        FileUtils.writeProfileImage(
                            applicationContext,
                            result.uri,
                            Bitmap.CompressFormat.JPEG
                        )
                    setProfileImage(profileBitmap, true)
                    isProfileImageChanged = true

                    // The uploaded flag is cleared before the upload starts, so an unfinished
                    // upload leaves it false.
                    AppSharedPref.isProfileImageUploaded.set(applicationContext, false)
                    UserInfoClient(applicationContext).uploadProfilePhoto()
                }

            }

        } else if (resultCode == Activity.RESULT_OK) {

            menuViewBinder?.onActivityResult(requestCode, resultCode, data)

        }
    }

    /**
     * Finds the carousel and builds the menu binder, then wires the reminder controls and the
     * favourites observer. It fades the background avatar and loads the stored image on IO. Click
     * handlers for changing the photo and the name are attached last.
     */
    private fun init() {

        recyclerFavouritesCarousel =
            findViewById(R.id.recyclerFavouritesCarousel)

        menuViewBinder =
            MenuViewBinder(
                this,
                findViewById(R.id.viewMenuBG),
                findViewById(R.id.btnCloseMenu),
                findViewById(R.id.menuContainer),
                findViewById(R.id.btnBack),
                findViewById(R.id.btnSettings)
            )

        menuViewBinder?.setUp(
            menuViewListener = object : MenuViewBinder.MenuViewListener {

                override fun onLanguageChanged() {

                }

                override fun onMenuClosed() {
                    // User might have selected a different language.
                    // Check if it is changed. If yes , load new contents.

                    val currSelectedLanguage =
                        SharedPrefStorage.getQuotesLanguage(applicationContext)

                    // Favourites are reloaded only when the language actually changed; the new
                    // language then becomes the baseline.
                    if (prevSelectedLanguage != currSelectedLanguage) {

                        quotesProvider.getFavourites()

                        prevSelectedLanguage = currSelectedLanguage
                    }

                }
            },
            isMe = true, userProfileModel = null
        )

        setTopMargins(btnBack)

        tvDailyQuotesTime.setOnClickListener { showTimePicker() }

        showReminderActiveState()
        btnReminder.setOnCheckedChangeListener(onReminderCheckChange)

        registerObserver()


        ivProfileBigBG.alpha = 0.14f

        GlobalScope.launch(Dispatchers.IO) {

            setProfileImage(
                FileUtils.getProfileImage(applicationContext),
                false
            )
        }


        ivChangeProfile.setOnClickListener {

            // Passing null opens the cropper's own image source picker; its result comes back
            // through onActivityResult with the crop request code.
            CropImage.activity(null)
                .setGuidelines(CropImageView.Guidelines.ON)
                .setActivityMenuIconColor(Color.CYAN)
                .start(this@ActivityProfile)
        }

        tvProfileNameEmpty.setOnClickListener {
            launchProfileNameScreen(it)
        }

    }


    override fun onDestroy() {
        super.onDestroy()

        // This empties the list instance itself, which is the same object delivered by the
        // observer and kept in the companion.
        quotesList?.clear()

    }

}
