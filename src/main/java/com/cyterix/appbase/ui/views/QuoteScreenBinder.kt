/*
 * Tracks which quote item of a RecyclerView is the highlighted page and keeps that choice in step
 * with scrolling. The scroll listener is registered by attach. While the list moves, it hides the
 * on-scroll views of the first and last visible items. Once scrolling goes idle, it highlights the
 * first completely visible item through onScrollToPosition and then reports that item with
 * dispatchPageSelection. prevSelectedItemPos and currHighlightedQuoteView hold the current choice,
 * and scrollToTop and showPageNumber reset the position to -1 so the next idle stop counts as a
 * new page. Pause, resume and tap calls are passed on to the highlighted view.
 */
package com.cyterix.appbase.ui.views

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.cyterix.appbase.R
import com.cyterix.appbase.data.QuoteData
import com.cyterix.appbase.ui.quote.QuoteView
import com.cyterix.common.logging.Logger

abstract class QuoteScreenBinder(
    private val recyclerContent: RecyclerView,
    private val layoutManager: LinearLayoutManager
) {
    private var TAG: String = "QuoteScreenBinder"
    private var currHighlightedQuoteView: QuoteView? = null
    /**
     * -1 means nothing is selected; the idle check and getCurrentQuoteView() both compare against
     * this value.
     */
    private var prevSelectedItemPos: Int = -1
    /**
     * The last fraction from getPercentScroll, kept to tell the direction of travel; it is reset
     * to 0.0 whenever the position is reset.
     */
    private var prevPercentScroll: Double = 0.0

    abstract val quotesList: ArrayList<QuoteData>
    abstract val heightSpan: Double
    abstract fun dispatchPageSelection(pos: Int)

    private val recyclerScrollListener: RecyclerView.OnScrollListener = object : RecyclerView.OnScrollListener(){
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {

                getPercentScroll()
                val lastPos = layoutManager.findLastVisibleItemPosition()
                val firstPost = layoutManager.findFirstVisibleItemPosition()
                // The selected item is skipped, so its highlighted content stays shown while its
                // neighbours hide theirs.
                if (prevSelectedItemPos != lastPos) {
                    hideInnerView(lastPos)
                }
                if (prevSelectedItemPos != firstPost) {
                    hideInnerView(firstPost)
                }
                super.onScrolled(recyclerView, dx, dy)
            }


            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)

                val lastPos = layoutManager.findLastVisibleItemPosition()
                val completelyVisiblePosition = getCompletelyVisiblePosition()
                //1) Scroll Stopped
                // =>  2)Check If completely Visible
                // =>   3) set New highlighted View


                if(newState == RecyclerView.SCROLL_STATE_IDLE){
                    // findFirstCompletelyVisibleItemPosition gives -1 when no item fits whole, so
                    // a stop between two pages keeps the old selection; stopping again on the same
                    // page neither re-highlights it nor dispatches it again.
                    if(completelyVisiblePosition!=-1 && completelyVisiblePosition!=prevSelectedItemPos ){
                        onScrollToPosition(completelyVisiblePosition)
                        dispatchPageSelection(completelyVisiblePosition)
                    }
                }
                Logger.d("OnScroll Done","lastPos $lastPos completelyVisible $completelyVisiblePosition newState $newState")
            }


    }

    fun attach() {
        recyclerContent.addOnScrollListener(recyclerScrollListener)
    }

    fun scrollToTop(){
        prevSelectedItemPos = -1
        prevPercentScroll = 0.0
        layoutManager.scrollToPositionWithOffset(0, 0)
    }

    fun showPageNumber(pageNumber:Int){
        Logger.d(TAG,"show page number $pageNumber")
        prevSelectedItemPos = -1
        prevPercentScroll = 0.0
        layoutManager.scrollToPositionWithOffset(pageNumber, 0)
    }


    fun getCompletelyVisiblePosition(): Int {
        return layoutManager.findFirstCompletelyVisibleItemPosition()
    }


    fun onScrollToPosition(scrollToPosition:Int) {
        val currentQuoteView = getCurrentQuoteView(scrollToPosition)
        val quoteData = getDataFromPos(scrollToPosition)
        if (currentQuoteView != null) {
            currentQuoteView.onHighlight(quoteData)
        }
        // This is stored even when the item's view is not laid out, and in that case later pause,
        // resume and tap calls do nothing.
        this.currHighlightedQuoteView = currentQuoteView
        prevSelectedItemPos = scrollToPosition
    }


    private fun getDataFromPos(scrollToPosition: Int): QuoteData {
        // Positions wrap over the list, e.g. position 7 with 5 quotes reads index 2.
        val posi = scrollToPosition % quotesList.size
        val quoteData = quotesList.get(posi)
        return quoteData
    }

    private fun getPercentScroll(): Double {
        val vertOffs = recyclerContent.computeVerticalScrollOffset()
        val vertExtent = recyclerContent.computeVerticalScrollExtent()
        val vertRange = recyclerContent.computeVerticalScrollRange()
        // Example: offset 300, extent 1000 and range 2000 give 30.0; with heightSpan 20 that is
        // 1.5 spans, so the fraction is 0.5.
        val percent =
                100.0f * vertOffs / (vertRange - vertExtent)
        val yy =  percent / heightSpan
        var p = (yy-yy.toInt())

        // When the fraction falls below the previous one it is mirrored, e.g. 0.2 following 0.5
        // becomes 0.8.
        if(p<prevPercentScroll){
            p = 1 - p;
        }
        prevPercentScroll = p
        return p
    }


    fun onPause(){
        if (currHighlightedQuoteView != null)
            currHighlightedQuoteView!!.onPause()
    }

    fun onResume(){
        if (currHighlightedQuoteView != null)
            currHighlightedQuoteView!!.onResume()
    }

    fun onQuoteTap() {
        if(currHighlightedQuoteView!=null){
            currHighlightedQuoteView!!.onQuoteTapPerform()
        }
    }


    private fun hideInnerView(scrollToPosition:Int) {
        val currentQuoteView = getCurrentQuoteView(scrollToPosition)
        if (currentQuoteView != null)
            currentQuoteView.hideOnScrollViews()
    }


    fun getCurrentQuoteView(): QuoteView? {
        return  getCurrentQuoteView(prevSelectedItemPos)
    }

    fun getCurrentQuoteView(scrollToPosition: Int): QuoteView? {
        var quoteView: QuoteView? = null
        // Returns null for any position that is not currently laid out, such as -1 before any
        // selection.
        val view = layoutManager.findViewByPosition(scrollToPosition)
        if (view != null) {
            quoteView = view!!.findViewById(R.id.quoteView)
        }
        return quoteView
    }

}
