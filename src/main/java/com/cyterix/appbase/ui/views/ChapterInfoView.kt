/*
 * Shows a chapter's position in a chapter tree as a row of ChapterInfoItemView items inside the
 * chapterInfoContainer layout. initChapterInfo reads a saved comma-separated index path, resolves
 * it against the root's children and hands it to updateChapterInfo. That method makes two passes:
 * a recursive walk collects the chapters along the path into arrBranchPath, and then the same rows
 * are bound to those chapters. updateTitleInfo binds a ready-made title list instead, after
 * filtering it by the app's chapterInfoConfigData. Both entry points reuse the item views already
 * in the container before inflating new ones.
 */
package com.cyterix.appbase.ui.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import androidx.core.view.children
import com.cyterix.appbase.MApplication
import com.cyterix.appbase.R
import com.cyterix.appbase.data.ChapterRecyclerViewData
import com.cyterix.appbase.db.AppSharedPref

public open class ChapterInfoView(private val mContext: Context, attrs: AttributeSet?) : LinearLayout(mContext, attrs)
{

    private val TAG = "ChapterInfoView"

    /**
     * Handed to every bound row together with that pass's shared parent chapter ID.
     */
    var chapterInfoListener: ChapterInfoListener? = null

    private var rootChapterData: ChapterRecyclerViewData? = null

    /**
     * Each initChapterInfo call appends its resolved index path here, and the field is never
     * cleared.
     */
    private var arrChapterInfoIndexes : ArrayList<Int> = ArrayList<Int>()

    private var arrChapterInfo : ArrayList<ChapterRecyclerViewData> = ArrayList<ChapterRecyclerViewData>()

    /**
     * Filled only by the recursive walk, with one chapter per resolved level in root-to-leaf
     * order, and then read by the binding pass; updateChapterInfo clears it first.
     */
    private val arrBranchPath = ArrayList<ChapterRecyclerViewData>()

    init {
        LayoutInflater.from(mContext).inflate(R.layout.chapter_info_view, this, true)
    }

    fun updateChapterInfo(arrRootChapterDetail: ArrayList<ChapterRecyclerViewData>, arrBranchesIndex: ArrayList<Int>?)
    {
        // Rows already in the container are kept for reuse, so repeated updates rebind views
        // instead of inflating new ones.
        val arrExistingChild = ArrayList<ChapterInfoItemView>()
        this.findViewById<LinearLayout>(R.id.chapterInfoContainer).children.forEach { view ->

            if (view is ChapterInfoItemView)
            {
                arrExistingChild.add(view)
            }
        }
        this.findViewById<LinearLayout>(R.id.chapterInfoContainer).removeAllViews()

        arrBranchPath.clear()
        // The walk empties arrBranchesIndex as it goes and adds unbound rows; if the index list is
        // null or empty, no path is collected and the container ends up empty.
        displayItemInfo(arrRootChapterDetail, arrExistingChild, arrBranchesIndex)

        // The rows are bound as a title path is: one parent ID for every row, no divider after
        // the last.
        val arrBranchRows = ArrayList(this.findViewById<LinearLayout>(R.id.chapterInfoContainer).children.filterIsInstance<ChapterInfoItemView>().toList())
        // Rows added by the walk are detached, and the binding pass takes them back in the same
        // order.
        this.findViewById<LinearLayout>(R.id.chapterInfoContainer).removeAllViews()
        displayItemInfo(arrBranchPath, arrBranchRows)
    }

    fun updateTitleInfo(arrChapterTitle: ArrayList<ChapterRecyclerViewData>)
    {
        val arrExistingChild = ArrayList<ChapterInfoItemView>()

        val chapterInfoConfigData = MApplication.getAppConfig(context.applicationContext).chapterInfoConfigData

        this.findViewById<LinearLayout>(R.id.chapterInfoContainer).children.forEach { view ->

            if (view is ChapterInfoItemView)
            {
                arrExistingChild.add(view)
            }
        }
        this.findViewById<LinearLayout>(R.id.chapterInfoContainer).removeAllViews()

        val arrFinalChapterTitle = ArrayList<ChapterRecyclerViewData>()
        arrFinalChapterTitle.addAll(arrChapterTitle)

        // With displayLastItem off, the final entry is dropped before filtering: [A, B, C] becomes
        // [A, B].
        if (! chapterInfoConfigData.displayLastItem && arrChapterTitle.isNotEmpty())
        {
            arrFinalChapterTitle.removeLast()
        }

        val iterator = arrFinalChapterTitle.iterator()
        // Entries whose chapter text is null or empty are removed through the iterator, which
        // avoids a concurrent modification error.
        if (chapterInfoConfigData.doNotDisplayEmptyItem)
        {
            while (iterator.hasNext())
            {
                val chapterData = iterator.next()

                val chapterText = chapterData.chapterTextDBObject.text

                if (chapterText == null || chapterText.isEmpty())
                {
                    iterator.remove()
                }
            }
        }

        displayItemInfo(arrFinalChapterTitle, arrExistingChild)
    }

    /**
     * Binds one row per chapter in list order. Every row gets the chapter ID of the second-to-last
     * entry as its parent ID: for [A, B, C] that is B's ID, and for a single entry it is null. The
     * divider comes from config, and the last row never shows it.
     */
    private fun displayItemInfo(arrChapterTitle: ArrayList<ChapterRecyclerViewData>, arrExistingChild: ArrayList<ChapterInfoItemView>)
    {
        var parentChapterID: String? = null

        if (arrChapterTitle.size > 1)
        {
            parentChapterID = arrChapterTitle[arrChapterTitle.size - 2].chapterDBObject.chapterID
        }

        var showDivider = MApplication.getAppConfig(context.applicationContext).chapterInfoConfigData.showDivider

        for (i in 0 until arrChapterTitle.size) {
            val chapterInfoItem: ChapterInfoItemView

            val chapterTextData = arrChapterTitle[i].chapterTextDBObject

            // Reused views are taken from the front of the list, and new ones are created only
            // when the list runs out.
            chapterInfoItem = if (arrExistingChild.size > 0)
            {
                arrExistingChild.removeAt(0)
            }
            else
            {
                ChapterInfoItemView(context, null)
            }

            this.findViewById<LinearLayout>(R.id.chapterInfoContainer).addView(chapterInfoItem)

            if (i == arrChapterTitle.size - 1)
            {
                showDivider = false
            }

            chapterInfoItem.displayItemInfo(arrChapterTitle[i], chapterInfoListener, parentChapterID, showDivider)
        }
    }


    /**
     * Walks down one level per branch index, adding a placeholder row and recording the chosen
     * chapter for each index in range.
     */
    private fun displayItemInfo(arrChapterDetails: ArrayList<ChapterRecyclerViewData>, arrExistingChild: ArrayList<ChapterInfoItemView>, arrBranchesIndex: ArrayList<Int>?)
    {
        val chapterInfoContainer = this.findViewById<LinearLayout>(R.id.chapterInfoContainer)
        chapterInfoContainer.visibility = View.VISIBLE

        if (arrBranchesIndex == null || arrBranchesIndex.isEmpty())
        {
            return
        }

        if (arrChapterDetails.isNotEmpty())
        {
            // This removes the index from the caller's list, so after the walk the list only holds
            // indexes that were not used.
            val expectedBranchIndex = arrBranchesIndex.removeAt(0)

            // An index at or past this level's size adds no row, and the check below then ends the
            // walk.
            if (arrChapterDetails.size > expectedBranchIndex)
            {
                val chapterInfoItem: ChapterInfoItemView

                chapterInfoItem = if (arrExistingChild.size > 0)
                {
                    arrExistingChild.removeAt(0)
                }
                else
                {
                    ChapterInfoItemView(context, null)
                }

                this.findViewById<LinearLayout>(R.id.chapterInfoContainer).addView(chapterInfoItem)
                arrBranchPath.add(arrChapterDetails[expectedBranchIndex])
            }

            val lastArrIndex = arrChapterDetails.size - 1

            // The walk stops at a chapter with no children, even if indexes remain.
            if (lastArrIndex >= expectedBranchIndex)
            {
                val children = arrChapterDetails[expectedBranchIndex].children

                if (children == null || children.isEmpty())
                {
                    return
                }

                val nextBranchArrayList: ArrayList<ChapterRecyclerViewData> = arrChapterDetails[expectedBranchIndex].children as ArrayList<ChapterRecyclerViewData>

                displayItemInfo(nextBranchArrayList, arrExistingChild, arrBranchesIndex)
            }
        }
    }

    /**
     * Turns the saved value, for example "2,0,1", into [2, 0, 1]; toInt throws if any piece is not
     * an integer.
     */
    private fun getChapterIndexes(): ArrayList<Int>
    {
        val strChapterIndexes = AppSharedPref.lastOpenedChapterIndex.get(context)
        val arrIndexes = strChapterIndexes.split(",")

        val arrIndexesInt = ArrayList<Int>()

        for (chapterIndex in arrIndexes)
        {
            arrIndexesInt.add(chapterIndex.toInt())
        }

        return arrIndexesInt
    }

    /**
     * Resolves the saved index path level by level, sends the resolved path to updateChapterInfo,
     * and returns the leaf chapter reached by following first children from the last resolved
     * chapter, or null if nothing resolved. The cast throws if the root's children are null or not
     * an ArrayList.
     */
    public fun initChapterInfo(rootChapterData: ChapterRecyclerViewData): ChapterRecyclerViewData?
    {
        this.rootChapterData = rootChapterData

        arrChapterInfo = rootChapterData.children as ArrayList<ChapterRecyclerViewData>

        val arrChapterIndexes = getChapterIndexes()

        val arrFinalChapterIndexes = ArrayList<Int>()

        var arrChapterData: ArrayList<ChapterRecyclerViewData> = arrChapterInfo

        var lastChapterData: ChapterRecyclerViewData? = null

        for (chapterIndex in arrChapterIndexes){

            // An out-of-range index falls back to the level's first chapter, but the saved index
            // itself is still recorded; an empty level stops resolution.
            val chapterData = getChapterDataForIndex(chapterIndex, arrChapterData) ?: break

            arrFinalChapterIndexes.add(chapterIndex)

            val children = chapterData.children

            // At a leaf the level is not changed, so any remaining indexes are looked up again in
            // the same list.
            if (children != null && children.isNotEmpty())
            {
                arrChapterData = chapterData.children as ArrayList<ChapterRecyclerViewData>
            }

            lastChapterData = chapterData
        }

        var finalChapterData: ChapterRecyclerViewData? = null

        if (lastChapterData != null)
        {
            finalChapterData = getFinalChapterData(lastChapterData!!, arrFinalChapterIndexes)
        }

        // The copy is taken before updateChapterInfo empties arrFinalChapterIndexes.
        arrChapterInfoIndexes.addAll(arrFinalChapterIndexes)

        updateChapterInfo(arrChapterInfo, arrFinalChapterIndexes)

        return finalChapterData
    }

    /**
     * Follows first children down to a leaf and appends 0 for each level. Resolved path [2, 1]
     * with two more levels of first children becomes [2, 1, 0, 0], and that leaf is returned.
     */
    private fun getFinalChapterData(chapterRecyclerViewData: ChapterRecyclerViewData, arrIndexesFinal: ArrayList<Int>): ChapterRecyclerViewData
    {
        val children = chapterRecyclerViewData.children

        if (children != null && children.isNotEmpty())
        {
            arrIndexesFinal.add(0)

            return getFinalChapterData(children[0] as ChapterRecyclerViewData, arrIndexesFinal)
        }
        else
        {
            return chapterRecyclerViewData
        }
    }

    /**
     * Index 5 in a three-item list returns item 0, and an empty list returns null.
     */
    private fun getChapterDataForIndex(index: Int, arrChapterInfo: ArrayList<ChapterRecyclerViewData>): ChapterRecyclerViewData?
    {
        if (arrChapterInfo.size > index)
        {
            return arrChapterInfo[index]
        }
        else if (arrChapterInfo.isNotEmpty())
        {
            return arrChapterInfo[0]
        }

        return null
    }

    /**
     * The listener receives a row's chapter along with the parent ID shared by that binding pass.
     */
    interface ChapterInfoListener {

        fun onChapterItemClick(chapterDetail: ChapterRecyclerViewData, parentChapterID: String?)
    }

}
