/*
 * Answers QuoteToolsView callbacks for the quote screen by reading state that the subclass
 * supplies. The selected quote comes from getPrevSelectedItemPos and getQuotesList, so it follows
 * whatever the screen binder last highlighted. Favourite changes are written to that QuoteData
 * first and then to the QuotesProvider. The share view is the binder's current quote view, and
 * visibility changes slide tagsHolder in or out.
 */
package com.cyterix.appbase.ui.views

import android.view.View
import android.view.animation.DecelerateInterpolator
import android.view.animation.OvershootInterpolator
import com.cyterix.appbase.data.QuoteData
import com.cyterix.appbase.models.ProgressMessageProvider
import com.cyterix.appbase.models.QuotesProvider
import com.cyterix.appbase.ui.quote.QuoteView
import com.cyterix.common.logging.Logger

//BindingObject For quote View Tags( single / multi -  Favourite Opt )
abstract class QuoteToolListenerImpl(
    private var tagsHolder: View?
) : QuoteToolsView.QuoteToolsListener {


    /**
     * Duration in milliseconds of both the show and the hide animation of tagsHolder.
     */
    private val ANIM_DURATION_TAGS: Long = 300
    private var isWorkScheduled:Boolean =  false

    abstract fun quoteToolsToggle(isVisible: Boolean)
    abstract fun getPrevSelectedItemPos(): Int
    abstract fun getQuotesList(): ArrayList<QuoteData>
    abstract fun getQuotesProvider(): QuotesProvider?
    abstract fun getProgressMessageProvider(): ProgressMessageProvider?
    abstract fun getQuotesScreenBinder(): QuoteScreenBinder?
    abstract fun getQuotesMenuSectionView(): QuoteMenuSection?


    override fun onFavouriteStatusChanged(isCurrentSelected: Boolean) {
        // Position comes from the screen binder's last selection; nothing is changed before any
        // selection or while the list is empty.
        val quoteData = getSelectedData() ?: return
        quoteData.isFavourite = isCurrentSelected
        val quotesProvider = getQuotesProvider()
        if ( quotesProvider != null) {
            // Saves by q_id; the in-memory flag is set first, so the list shows the change even
            // when there is no provider.
            quotesProvider.updateFavourite(isCurrentSelected, quoteData.q_id)
        }
    }

    override fun getShareView(): QuoteView? {
        val screenBinder = getQuotesScreenBinder()
        return if(screenBinder ==null) null else screenBinder.getCurrentQuoteView()

    }


    override fun getCurrentData(): QuoteData? {
        return getSelectedData()
    }

    override fun getProfileMessageProvider(): ProgressMessageProvider? {
        return getProgressMessageProvider()
    }


    override fun dispatchShowTaskTriggered(isToggleScheduled:Boolean){
        val quotesMenuSection = getQuotesMenuSectionView()
        if(quotesMenuSection!=null ){
            quotesMenuSection.onQuoteToolsVisibilityTimer(isToggleScheduled);
        }
        // The menu section, when present, is told before the subclass toggles the tools.
        quoteToolsToggle(isToggleScheduled)
    }

    override fun onVisibilityChange(visible: Boolean) {
        Logger.d(
            "QuoteToolListener",
            "visibility change visible = $visible"
        );
        if(visible && !isWorkScheduled){
            isWorkScheduled = true;
        }

        if (tagsHolder != null) {
            if (visible) {
                // The holder starts transparent and 80 pixels low, so the overshoot animation
                // lifts it into place.
                tagsHolder!!.setVisibility(View.VISIBLE)
                tagsHolder!!.setAlpha(0f)
                tagsHolder!!.setTranslationY(80f)
                tagsHolder!!.animate().alpha(1f)
                    .translationY(0f)
                    .setInterpolator(OvershootInterpolator())
                    .setDuration(ANIM_DURATION_TAGS).start()
            } else {
                // Hides by fading and sliding down, and sets INVISIBLE only in the end action, so
                // the view keeps its layout space; tagsHolder is checked again there because it is
                // a var.
                tagsHolder!!.animate().alpha(0f)
                    .translationY(80f)
                    .setInterpolator(DecelerateInterpolator())
                    .setDuration(ANIM_DURATION_TAGS)
                    .withEndAction(Runnable {
                        if (tagsHolder != null) tagsHolder!!.setVisibility(
                            View.INVISIBLE
                        )
                    }).start()
            }
        }
    }


    override fun getQuoteID(): String? {
        return getSelectedData()?.q_id;
    }

    private fun getDataFromPos(position: Int): QuoteData {
        // Wraps positions, e.g. 7 with 5 quotes gives index 2; it is reached only through
        // getSelectedData, so the list is not empty here.
        val posi = position % getQuotesList().size
        return getQuotesList().get(posi)
    }

    private fun getSelectedData(): QuoteData? {
        val position = getPrevSelectedItemPos()
        // -1 is the binder's value for no selection, so nothing is returned until a page has been
        // highlighted.
        return if (position < 0 || getQuotesList().isEmpty()) null else getDataFromPos(position)
    }

}
