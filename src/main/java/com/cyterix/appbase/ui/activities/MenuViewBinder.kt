/*
 * Builds a slide-up settings menu whose rows come from app config flags and sign-in state. It
 * inflates one row per item into menuContainer and routes taps by the item type stored in each
 * row's tag. Hosts call setUp first: it stores the listener and profile, builds the rows, hides
 * the container after its first layout and wires the open, close, back and backdrop buttons.
 * menuVisibility animates the backdrop, close button and container together, and handleBackPress
 * reports whether it closed an open menu. The language row relies on the host forwarding
 * onActivityResult, while the reminder row saves a picked time, reschedules the alarm and rebinds
 * itself in place.
 */
package com.cyterix.appbase.ui.activities

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.core.app.ActivityCompat
import androidx.core.app.ActivityOptionsCompat
import androidx.fragment.app.FragmentActivity
import com.cyterix.appbase.MApplication
import com.cyterix.appbase.R
import com.cyterix.appbase.db.AppSharedPref
import com.cyterix.appbase.db.SharedPrefStorage
import com.cyterix.appbase.models.AlarmQuoteReminder
import com.cyterix.appbase.models.UserProfileModel
import com.cyterix.appbase.ui.views.MenuItemData
import com.cyterix.appbase.utils.ShareUtils
import com.cyterix.baseui.customviews.MTextView
import com.cyterix.common.logging.Logger
import com.cyterix.common.utils.Navigator
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog
import java.util.Calendar

/**
 * btnBack and btnSettings may be null; a null one simply gets no click listener in setUp.
 */
class MenuViewBinder(
    private val activity: FragmentActivity,
    private val viewMenuBG: View,
    private val btnCloseMenu: View,
    private val menuContainer: LinearLayout,
    private val btnBack: View? = null,
    private val btnSettings: View? = null
) {
    private val TAG = "MenuViewBinder"
    /**
     * Request code passed when opening the language screen and matched again in onActivityResult.
     */
    private val REQ_CODE_LANGUAGE_SCREEN = 8045

    /**
     * Animation durations in milliseconds; the backdrop and close button use the shorter one, the
     * container slide the longer.
     */
    private val ANIM_MENU_BG_DURATION = 300L
    private val ANIM_MENU_SLIDE_DURATION = 400L

    /**
     * Item type codes only need to differ from each other, since bindMenu switches on them to pick
     * a row's action.
     */
    private var ITEM_TYPE_LANGUAGE = 0
    private val ITEM_TYPE_FEEDBACK = 1
    private val ITEM_TYPE_RATE = 2
    private val ITEM_TYPE_SHARE = 3
    private val ITEM_TYPE_SIGN_OUT = 431
    private val ITEM_TYPE_PRIVACY = 735
    private val ITEM_TYPE_DAILY_QUOTES = 588

    var canShowReminderMenu = true

    /**
     * Rows in display order; rebuilt by fillMenuItemData and read by bindMenu and
     * onActivityResult.
     */
    private val arrMenu = mutableListOf<MenuItemData>()
    private var userProfileModel: UserProfileModel? = null
    private var menuViewListener: MenuViewListener? = null
    /**
     * Read once at construction; its flags decide which optional rows fillMenuItemData adds.
     */
    private val menuViewConfigData = MApplication.getAppConfig(activity.applicationContext).menuViewConfigData
     /**
      * Language captured just before the language screen opens, so onActivityResult can tell
      * whether it changed.
      */
     private var prevSelectedLanguage : String? = null

    interface MenuViewListener {
        fun onMenuClosed()
        fun onLanguageChanged()
    }

    /**
     * Clears and refills arrMenu; list order is the on-screen order, so the language row, when
     * enabled, is always first. isMe gates the reminder row, and the sign-out and privacy rows
     * additionally need a non-empty signed-in user ID.
     */
    private fun fillMenuItemData(isMe: Boolean) {
        arrMenu.clear()

        if(menuViewConfigData.showItemLanguage)
            arrMenu.add(
                MenuItemData(
                    ITEM_TYPE_LANGUAGE,
                    R.drawable.ic_menu_item_language,
                    getString(R.string.profile_menu_item_language),
                    ActivityLanguage.getLanguageDisplayName(SharedPrefStorage.getQuotesLanguage(activity)),
                    true
                )
            )

        // The small label shows the saved reminder time as text from getDisplayReminderTime.
        if(isMe && menuViewConfigData.showItemReminder)
            arrMenu.add(
                MenuItemData(
                    ITEM_TYPE_DAILY_QUOTES,
                    R.drawable.ic_menu_item_language,
                    getString(R.string.profile_menu_item_daily_quotes),
                    getDisplayReminderTime(),
                    true
                )
            )

        if(menuViewConfigData.showItemFeedback)
            arrMenu.add(
                MenuItemData(
                    ITEM_TYPE_FEEDBACK,
                    R.drawable.ic_menu_item_feedback,
                    getString(R.string.profile_menu_item_feedback)
                )
            )


        if(menuViewConfigData.showItemRate)
            arrMenu.add(
                MenuItemData(
                    ITEM_TYPE_RATE,
                    R.drawable.ic_menu_item_rate,
                    getString(R.string.profile_menu_item_rate)
                )
            )



        if(menuViewConfigData.showItemShareApp)
            arrMenu.add(
                MenuItemData(
                    ITEM_TYPE_SHARE,
                    R.drawable.ic_menu_item_share,
                    getString(R.string.profile_menu_item_share)
                )
            )


        // Sign-out and privacy share this same condition, so they appear or disappear together.
        if(isMe && AppSharedPref.signedInUserID.get(activity.applicationContext)?.isNotEmpty() == true) {
            arrMenu.add(
                MenuItemData(
                    ITEM_TYPE_SIGN_OUT,
                    R.drawable.ic_menu_item_language,
                    getString(R.string.profile_menu_item_sign_out)
                )
            )
        }

        if(isMe && AppSharedPref.signedInUserID.get(activity.applicationContext)?.isNotEmpty() == true) {
            arrMenu.add(
                MenuItemData(
                    ITEM_TYPE_PRIVACY,
                    R.drawable.ic_menu_item_privacy,
                    getString(R.string.profile_menu_item_privacy)
                )
            )
        }

    }

    /**
     * Removing existing views first keeps rows from being duplicated when the menu is rebuilt, for
     * example after isMe changes.
     */
    fun resetMenus(isMe: Boolean) {
        menuContainer.removeAllViews()
        fillMenuItemData(isMe)
        bindMenu()
    }

    /**
     * Must run before the menu is shown, since it sets the listener used on close and language
     * change and builds the rows.
     */
    fun setUp(
        menuViewListener: MenuViewListener,
        isMe: Boolean = false,
        userProfileModel: UserProfileModel?
    ) {
        this.menuViewListener = menuViewListener
        this.userProfileModel = userProfileModel

        resetMenus(isMe)

        // Posting lets the container be laid out once before it is hidden, so its height is known
        // when menuVisibility uses it as the slide distance.
        menuContainer.post {
            menuContainer.visibility = View.GONE
        }

        btnBack?.setOnClickListener {
            ActivityCompat.finishAfterTransition(activity)
        }

        btnSettings?.setOnClickListener {
            menuVisibility(true)
        }

        btnCloseMenu.setOnClickListener {
            menuVisibility(false)
        }

        viewMenuBG.setOnClickListener {
            menuVisibility(false)
        }

    }

    // The stored reminder time is in minutes since midnight
    private fun getDisplayReminderTime(): String {
        // For 1110 stored minutes, hours is 18, hourDisplay 6 and minutes 30, giving "6:30", and
        // 18 falls in 16..19 so the dusk string is used.
        val savedTime = SharedPrefStorage.getDailyReminderTime(activity)
        val hours = savedTime / 60
        // Converts to a 12-hour clock: 0 shows as 12, 12 stays 12, 13 becomes 1.
        val hourDisplay = if (hours > 12) (hours - 12) else if(hours == 0) 12 else hours
        val minutes = savedTime % 60

        // The ranges overlap at their ends and when takes the first match, so a boundary hour goes
        // to the earlier range: 6 is dawn, 12 and 16 are noon, 19 is dusk, 20 is evening. A value
        // of 25 hours or more matches nothing and yields an empty string.
        val resId = when {
            hours in (0..1) -> R.string.profile_daily_q_mid_night
            hours in (1..4) -> R.string.profile_daily_q_mid_night
            hours in (4..6) -> R.string.profile_daily_q_dawn
            hours in (6..11) -> R.string.profile_daily_q_morning
            hours in (12..16) -> R.string.profile_daily_q_noon
            hours in (16..19) -> R.string.profile_daily_q_dusk
            hours in (19..20) -> R.string.profile_daily_q_evening
            hours in (20..24) -> R.string.profile_daily_q_night
            else -> null
        }
        resId?.let {
            // Minutes below 10 get a leading zero, so 5 becomes "05".
            val strBuilder =
                StringBuilder().append(hourDisplay).append(":").append(if (minutes >= 10) minutes else "0$minutes")
            // The chosen resource is used as a format string with the time text as its argument.
            return String.format(getString(it), strBuilder.toString())
        } ?: run {
            return ""
        }


    }

    private fun getString(resID: Int): String {
        return activity.getString(resID)
    }

    /**
     * Fills an inflated or existing row from the data; the small label and arrow are only switched
     * to visible here, never hidden.
     */
    private fun bindMenuItem(menuItemData: MenuItemData, menuItemView: View) {
        val ivIcon = menuItemView.findViewById(R.id.ivIcon) as ImageView
        val tvLabel = menuItemView.findViewById(R.id.tvLabel) as MTextView
        if (!menuItemData.labelSmall.isNullOrEmpty()) {
            menuItemView.findViewById<MTextView>(R.id.tvLabelSmall).also { tv ->
                tv.visibility = View.VISIBLE
                tv.text = menuItemData.labelSmall
            }
        }
        if (menuItemData.showArrow)
            menuItemView.findViewById<ImageView>(R.id.ivArrow).visibility = View.VISIBLE
        ivIcon.setImageResource(menuItemData.resID)
        tvLabel.text = menuItemData.label

        // The tag is how clicks, resetMenuItem and onActivityResult find a row's data and type.
        menuItemView.tag = menuItemData
    }

    private fun bindMenu() {

        // Inflating with attachToRoot false and then adding the view keeps the container's layout
        // params on each row.
        arrMenu.forEach { menuData ->
            val menuItemView = LayoutInflater.from(activity)
                .inflate(R.layout.item_view_menu, menuContainer, false)
            menuContainer.addView(menuItemView)
            bindMenuItem(menuData, menuItemView)

            // The handler reads the data from the view tag rather than the loop variable, so a row
            // rebound by resetMenuItem acts on its new data.
            menuItemView.setOnClickListener { view ->
                val menuItemData = (view.tag as MenuItemData)
                when (menuItemData.type) {
                    ITEM_TYPE_LANGUAGE -> launchLanguage(view)
                    ITEM_TYPE_FEEDBACK -> launchFeedback(view)
                    ITEM_TYPE_RATE -> Navigator.launchMarket(
                        activity.applicationContext,
                        activity.packageName
                    )
                    ITEM_TYPE_SHARE -> {
                        val shareTitle = activity.resources.getString(R.string.share_quote_title)
                        val shareParam = ShareUtils.getShareQuoteContent(activity)
                        Navigator.shareText(activity, shareTitle, shareParam)
                    }
                    ITEM_TYPE_DAILY_QUOTES -> showTimePicker()
                    ITEM_TYPE_SIGN_OUT-> signOut()
                    ITEM_TYPE_PRIVACY -> {
                        ActivityPrivacy.start(activity)
                    }
                }
            }
        }
    }

    private fun signOut(){
        // Does nothing when setUp was given a null profile.
        userProfileModel?.logout(activity)
    }

    private fun showTimePicker() {
        val now = Calendar.getInstance()
        // The picker opens at the current clock time, not the saved reminder time, in 12-hour
        // mode.
        val dialog = TimePickerDialog.newInstance(
            { view, hourOfDay, minute, second ->
                Logger.d(TAG, "Hour $hourOfDay,Minute $minute")

                // Stored as minutes since midnight, so 18:30 becomes 1110; it is saved before the
                // label is rebuilt so getDisplayReminderTime reads the new value.
                SharedPrefStorage.setDailyReminderTime(
                    activity.applicationContext,
                    (hourOfDay * 60) + minute
                )

                AlarmQuoteReminder(activity.applicationContext).schedule()

                // Rebinds only the existing reminder row rather than rebuilding the whole menu.
                resetMenuItem(
                    MenuItemData(
                        ITEM_TYPE_DAILY_QUOTES,
                        R.drawable.ic_menu_item_language,
                        getString(R.string.profile_menu_item_daily_quotes),
                        getDisplayReminderTime(),
                        true
                    )
                )
            },
            now.get(Calendar.HOUR_OF_DAY),
            now.get(Calendar.MINUTE),
            false
        )
        dialog.show(activity.supportFragmentManager, "Datepickerdialog")
    }

    /**
     * Rebinds the first row whose tagged type matches; if no row has that type, nothing changes.
     */
    private fun resetMenuItem(menuItemData: MenuItemData) {
        for (i in 0 until menuContainer.childCount){
            val view = menuContainer.getChildAt(i)
            if(view.tag is MenuItemData && (view.tag as MenuItemData).type == menuItemData.type){
                bindMenuItem(menuItemData,view)
                break;
            }
        }
    }

    /**
     * Set at the start of menuVisibility, so it already reflects the target state while the
     * animation runs.
     */
    var isVisible = false;

    /**
     * Only the request code is checked; resultCode and data are ignored and the language is reread
     * from storage.
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == REQ_CODE_LANGUAGE_SCREEN) {
            // Finds the row tagged with the first list entry, which is the language item when that
            // row is enabled.
            menuContainer.findViewWithTag<View>(arrMenu[0])?.also {
                it.findViewById<MTextView>(R.id.tvLabelSmall).also { tv ->
                    val language = SharedPrefStorage.getQuotesLanguage(activity)
                    // Notifies only when the language differs from the one captured in
                    // launchLanguage.
                    if (prevSelectedLanguage!= language){
                        menuViewListener?.onLanguageChanged()
                    }
                    tv.text = ActivityLanguage.getLanguageDisplayName(language)
                }
            }
        }
    }

    private fun launchLanguage(view: View) {
        prevSelectedLanguage = SharedPrefStorage.getQuotesLanguage(activity)
        val i = Intent(activity, ActivityLanguage::class.java)
        // The shared element name links the tapped row to the language screen's transition.
        val opts = ActivityOptionsCompat.makeSceneTransitionAnimation(activity, view, "language_title")
        activity.startActivityForResult(i, REQ_CODE_LANGUAGE_SCREEN, opts.toBundle())
    }

    private fun launchFeedback(view: View) {
        val i = Intent(activity, ActivityFeedbackForm::class.java)
        val opts = ActivityOptionsCompat.makeSceneTransitionAnimation(activity, view, "label_")
        activity.startActivity(i, opts.toBundle())
    }

    /**
     * Returns true when the back press was consumed by closing an open menu, so the host should
     * skip its own back handling.
     */
    fun handleBackPress(): Boolean {
        if (isVisible) {
            menuVisibility(false)
            return true
        }

        return false
    }

    fun menuVisibility(doShow: Boolean, withAnim: Boolean = true) {
        this.isVisible = doShow
        if (doShow) {
            // The views are made visible before animating so the fade and slide can be seen.
            viewMenuBG.visibility = View.VISIBLE
            btnCloseMenu.visibility = View.VISIBLE
            menuContainer.visibility = View.VISIBLE

            if (withAnim) {
                // Start values for the entrance: an invisible backdrop, and a close button turned
                // half a turn that spins back to 0 while fading in.
                viewMenuBG.alpha = 0f
                btnCloseMenu.alpha = 0f
                btnCloseMenu.rotation = 180f

                viewMenuBG.animate()
                    .alpha(1f)
                    .setDuration(ANIM_MENU_BG_DURATION)
                    .start()
                btnCloseMenu.animate()
                    .alpha(1f).rotation(0f)
                    .setDuration(ANIM_MENU_BG_DURATION)
                    .start()

                // The container starts shifted down by its own height and slides up to 0.
                menuContainer.translationY = menuContainer.height.toFloat()
                menuContainer.animate()
                    .translationY(0f)
                    .setDuration(ANIM_MENU_SLIDE_DURATION)
                    .setInterpolator(AccelerateInterpolator())
                    .start()
            }
        } else {
            if (withAnim) {
                // onMenuClosed fires only on the animated close; the non-animated branch hides
                // views without notifying.
                menuViewListener?.onMenuClosed()
                viewMenuBG.animate()
                    .alpha(0f)
                    .setDuration(ANIM_MENU_BG_DURATION)
                    .start()
                // The close button starts fading half the backdrop duration later, 150 ms.
                btnCloseMenu.animate()
                    .alpha(0f).rotation(180f)
                    .setStartDelay(ANIM_MENU_BG_DURATION / 2)
                    .setDuration(ANIM_MENU_BG_DURATION)

                    .start()

                // Views are hidden only in the end action, after the 400 ms slide, so the exit
                // stays visible; btnCloseMenu becomes INVISIBLE and keeps its space while the
                // others become GONE.
                menuContainer.animate()
                    .translationY(menuContainer.height.toFloat())
                    .setDuration(ANIM_MENU_SLIDE_DURATION)
                    .setInterpolator(AccelerateInterpolator())
                    .withEndAction {
                        viewMenuBG.visibility = View.GONE
                        btnCloseMenu.visibility = View.INVISIBLE
                        menuContainer.visibility = View.GONE
                    }.start()

            } else {
                viewMenuBG.visibility = View.GONE
                btnCloseMenu.visibility = View.INVISIBLE
                menuContainer.visibility = View.GONE
            }
        }
    }
}
