package com.cyterix.appbase.models

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.cyterix.appbase.data.ChapterRecyclerViewData
import com.cyterix.appbase.db.AppRoomDatabase
import com.cyterix.appbase.db.ChapterDBObject
import com.cyterix.appbase.db.ChapterTextDBObject
import com.cyterix.appbase.db.ChaptersDAO
import com.cyterix.appbase.db.SharedPrefStorage
import com.cyterix.common.logging.Logger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * View model that builds a tree of chapter rows from the Room database on IO coroutines and hands
 * the results to observers through three LiveData fields, using postValue because the work runs
 * off the main thread.
 */
class ChapterProvider(application: Application) : AndroidViewModel(application) {

    companion object {
        private const val TAG = "ChapterProvider"
        /**
         * Caps the ancestor walk in getChapterTitle at five parent lookups, so a chain of parent
         * IDs that loops back on itself still ends.
         */
        private const val MAX_LEVEL_LOOP_SAFE_COUNT = 5
    }

    /**
     * Cache of the built tree; once set, getAllChaptersIfExists returns it for every later call,
     * whatever chapter ID is passed.
     */
    private var mRootChapterRecyclerViewData : ChapterRecyclerViewData? = null

    /**
     * Receives the chain from the topmost found ancestor down to the chapter that holds a quote;
     * it is empty when the quote has no chapter or that chapter has no text.
     */
    val liveChapterTitleList = MutableLiveData<ArrayList<ChapterRecyclerViewData>>()

    val liveChapterList = MutableLiveData<ChapterRecyclerViewData>()

    /**
     * Receives the group chosen by getNextChapterIDOf, paired with the direction flag that was
     * asked for.
     */
    val liveFetchNextSetInfo = MutableLiveData<Pair<ChapterRecyclerViewData,Boolean>>()

    //--------------- get chapter title

    fun getChapterTitle(quoteID: String) {
        GlobalScope.launch(Dispatchers.IO) {
            val db = AppRoomDatabase.getDatabase(context = getApplication())
            // If the database or DAO is missing, the coroutine ends and nothing is posted.
            val dao = db?.chaptersDAO() ?: return@launch
            val chapterDBObject = dao.getChapterDataForQuoteID(quoteID)
            val arrChapterInfo = ArrayList<ChapterRecyclerViewData>()
            if(chapterDBObject != null) {
                var chapterTextDBObject = getChapterText(chapterDBObject.chapterID)
                if(chapterTextDBObject != null) {
                    // The quote's own chapter is added first, so it ends up last after the
                    // reverse.
                    arrChapterInfo.add(ChapterRecyclerViewData(0,chapterDBObject, chapterTextDBObject, null))
                    var parentID: ChapterDBObject = chapterDBObject
                    for (i in 0 until MAX_LEVEL_LOOP_SAFE_COUNT) {
                        // Null, empty or "-1" parent IDs mark a top-level chapter, so the walk
                        // stops there.
                        if (parentID.parentChapterID.isNullOrEmpty() || parentID.parentChapterID == "-1") break;
                        val parentChapter = dao.getChapterDataForChapterID(parentID.parentChapterID!!)
                        if(parentChapter != null) {
                            chapterTextDBObject = getChapterText(parentChapter.chapterID)
                            // A parent with no text in either language is left out of the list,
                            // but the walk still moves on through it.
                            if(chapterTextDBObject != null) {
                                arrChapterInfo.add(ChapterRecyclerViewData(0,parentChapter, chapterTextDBObject, null))
                            }

                            parentID = parentChapter
                        }

                    }
                }
            }

            // Entries were collected child first; reversing puts the outermost ancestor at index
            // 0. For example, quote chapter C under B under A gives [A, B, C].
            arrChapterInfo.reverse()

            liveChapterTitleList.postValue(arrChapterInfo)
        }
    }

    //---------- get next chapter Id of current chapter

    fun getNextChapterIDOf(arrChapterTitle : ArrayList<ChapterRecyclerViewData>, returnNext : Boolean) {
        GlobalScope.launch(Dispatchers.IO) {
            // Builds or reuses the cached tree, then turns the title chain into an index path. It
            // descends from that path to the first leaf and searches for a neighbouring group from
            // the leaf's parent.
            val rootChapterData = getAllChaptersIfExists()
            if(rootChapterData != null) {
                val currentChapterIndexes = getCurrentChapterIndex(rootChapterData, arrChapterTitle)
                val lastChapterData = getLastItemDataFromIndexes(currentChapterIndexes,rootChapterData)
                if(lastChapterData != null){
                    val parentChapterRecyclerViewData = lastChapterData.parentChapterRecyclerViewData
                    if(parentChapterRecyclerViewData != null) {
                        val nextChapterRawID = getNextChapterRecursive(parentChapterRecyclerViewData,currentChapterIndexes,returnNext)
                        // When no neighbour exists in the chosen direction, nothing is posted.
                        if(nextChapterRawID != null){
                            Logger.d(TAG,"Changing chapter indexes after reset last= ${nextChapterRawID.chapterDBObject?.chapterID}, isNext = $returnNext")
                            liveFetchNextSetInfo.postValue(Pair(nextChapterRawID,returnNext))
                        }
                        Logger.d(TAG,"Chapter id get completed..")
                    }
                }
            }
        }
    }

    private fun getLastItemDataFromIndexes(_arrIndexesLastItem : ArrayList<Int>, rootChapterData : ChapterRecyclerViewData?) : ChapterRecyclerViewData? {
        // The path is copied so the zeros added while descending do not change the caller's list.
        val arrIndexesLastItem = ArrayList<Int>()
        arrIndexesLastItem.addAll(_arrIndexesLastItem)
        var currentChapterID =  rootChapterData
        // Follows the path one child index per level; an index outside a child list turns the
        // result into null.
        for (index in _arrIndexesLastItem) {
            currentChapterID = currentChapterID?.children?.getOrNull(index) as? ChapterRecyclerViewData
        }
        return if(currentChapterID != null) {
            getFinalChapterData(currentChapterID,arrIndexesLastItem)
        } else null
    }

    /**
     * Keeps taking the first child until it reaches a node whose children are null or empty, and
     * appends a 0 to the path at each step down.
     */
    private fun getFinalChapterData(chapterRecyclerViewData: ChapterRecyclerViewData, arrIndexesFinal:ArrayList<Int>) : ChapterRecyclerViewData{
        val childrensData = chapterRecyclerViewData.children
        return if(!childrensData.isNullOrEmpty()){
            arrIndexesFinal.add(0)
            getFinalChapterData(childrensData[0] as ChapterRecyclerViewData,arrIndexesFinal)
        } else {
            chapterRecyclerViewData
        }

    }

    private fun getCurrentChapterIndex(rootChapterRecyclerViewData: ChapterRecyclerViewData, arrChapterTitle : ArrayList<ChapterRecyclerViewData>) : ArrayList<Int> {

        // Starts matching at the root's children and moves down one level for each title that is
        // found.
        var arrChapterDBObjectLooping = rootChapterRecyclerViewData.children as ArrayList<ChapterRecyclerViewData>
        val arrIndexes = ArrayList<Int>()

        var currentIndexData: ChapterRecyclerViewData? = null
        // Every title except the last is matched, so the path stops at the parent level of the
        // final title. An empty or one-element list gives an empty path.
        for (i in 0 until arrChapterTitle.size - 1) {
            currentIndexData = getCurrentIndexes(arrChapterDBObjectLooping,arrIndexes,arrChapterTitle[i].chapterDBObject.chapterID)
            if(currentIndexData != null) {
                if(currentIndexData.children != null) {
                    arrChapterDBObjectLooping = currentIndexData.children as ArrayList<ChapterRecyclerViewData>
                }
            }
        }

        return arrIndexes
    }

    /**
     * Appends the position of the first entry whose chapterID matches and returns that entry. If
     * nothing matches, the path is unchanged and null is returned, so the next title is searched
     * at the same level.
     */
    private fun getCurrentIndexes(arrChapterInfo : ArrayList<ChapterRecyclerViewData>, arrIndexesLastItem : ArrayList<Int>, chapterID: String) : ChapterRecyclerViewData? {
        for(index in arrChapterInfo.indices) {
            val chapterInfo = arrChapterInfo[index]
            if(chapterInfo.chapterDBObject.chapterID == chapterID){
                arrIndexesLastItem.add(index)
                return chapterInfo
            }
        }

        return null
    }

    private fun getNextChapterRecursive(lastChapterData: ChapterRecyclerViewData,arrIndexes:ArrayList<Int>, isNext: Boolean) : ChapterRecyclerViewData? {

        if(arrIndexes.isNotEmpty()){
            // Pops one level off the path, so each recursion step uses the index one level higher.
            val indexOfLastItem = arrIndexes.removeAt(arrIndexes.size-1)
            val parentChapterRecyclerViewData = lastChapterData.parentChapterRecyclerViewData
            val arrChildrenData = parentChapterRecyclerViewData?.children as? ArrayList<ChapterRecyclerViewData>
            if(parentChapterRecyclerViewData != null && !arrChildrenData.isNullOrEmpty()) {

                val indexOfGroup = if(isNext) indexOfLastItem + 1 else indexOfLastItem - 1
                // Despite its name, this flag is true when the neighbouring index lies inside the
                // sibling list. For example, with three siblings and index 1, next gives 2 (true)
                // and previous gives 0 (true); index 2 with next gives 3 (false).
                val isOutOfRange = if(isNext) indexOfGroup < arrChildrenData.size else indexOfGroup >= 0

                return if (isOutOfRange) {
                    // Clamps to the last sibling when the computed index reaches the list size.
                    val toGetItemIndex = if (arrChildrenData.size in (1..indexOfGroup)) arrChildrenData.size - 1 else indexOfGroup
                    val nextItemGroupFromParent = arrChildrenData[toGetItemIndex]
                    // Next enters the neighbour through its first descendants and previous through
                    // its last.
                    getFinalGroupFromRoot(nextItemGroupFromParent, isNext)
                } else {
                    // no sibling in this direction, move one level up
                    getNextChapterRecursive(parentChapterRecyclerViewData, arrIndexes,isNext)
                }
            }
        }

        // Reached when the path runs out or there are no siblings, which means no neighbouring
        // group exists.
        return null
    }

    private fun getFinalGroupFromRoot(chapterRecyclerViewData: ChapterRecyclerViewData?,returnFirstElem: Boolean) : ChapterRecyclerViewData?{
        val arrChildrenData =  chapterRecyclerViewData?.children as? ArrayList<ChapterRecyclerViewData>
        if(chapterRecyclerViewData != null && !arrChildrenData.isNullOrEmpty()){
            val itemRoot = if(returnFirstElem) arrChildrenData[0] else arrChildrenData[arrChildrenData.size-1]
            // On reaching a node without children, it returns that node's parent, so the result is
            // the innermost group that directly holds leaves.
            if(itemRoot.children.isNullOrEmpty()) {
                return itemRoot.parentChapterRecyclerViewData
            } else {
                return getFinalGroupFromRoot(itemRoot,returnFirstElem)
            }
        }

        return null
    }

    //----------  get all chapters

    fun getAllChapters() {
        GlobalScope.launch(Dispatchers.IO) {
            val rootChapterData = getAllChaptersIfExists()
            if (rootChapterData != null) {
                liveChapterList.postValue(rootChapterData)
            }
        }
    }

    /**
     * The given ID only affects the first tree built; after that the cached tree is posted.
     */
    fun getChildrenForChapter(chapterID: String) {
        GlobalScope.launch(Dispatchers.IO) {
            val rootChapterData = getAllChaptersIfExists(chapterID)
            if (rootChapterData != null) {
                liveChapterList.postValue(rootChapterData)
            }
        }
    }

    private fun getAllChaptersIfExists(_rootChapterID: String? = null) : ChapterRecyclerViewData?{
        if(mRootChapterRecyclerViewData != null){
            return mRootChapterRecyclerViewData
        }

        val db = AppRoomDatabase.getDatabase(context = getApplication())
        val dao = db?.chaptersDAO()
        if (dao != null) {
            // Without an ID, a placeholder root with chapterID "-1" is used, so top-level chapters
            // are read as children of "-1".
            var chapterDBObject = ChapterDBObject(_rootChapterID?: "-1", "", "","",
                "", 0, 0,"", true)
            // A given ID that has no row still keeps the placeholder, but with that ID, so its
            // children are still looked up.
            if(!_rootChapterID.isNullOrEmpty()) {
                val rootChapter = dao.getChapterDataForChapterID(_rootChapterID)
                if(rootChapter != null) {
                    chapterDBObject = rootChapter
                }
            }
            val rootChapterRecyclerViewData =  ChapterRecyclerViewData(0,chapterDBObject, ChapterTextDBObject(_rootChapterID?: "", "", "",""), null)
            // The root's child list must exist before the recursion, because children are added to
            // it directly.
            rootChapterRecyclerViewData.addChildren(ArrayList())
            getChapterDetailRecursive(
                dao,
                rootChapterRecyclerViewData
            )
            // The result is cached only when a DAO was available; a null return leaves the cache
            // empty so a later call retries.
            mRootChapterRecyclerViewData = rootChapterRecyclerViewData

            return rootChapterRecyclerViewData
        }

        return null
    }

    private fun getChapterDetailRecursive(
        chaptersDAO: ChaptersDAO,
        chapterRecyclerViewData: ChapterRecyclerViewData
    ) {

        val arrChapterSet = chaptersDAO.getChaptersChildren(chapterRecyclerViewData.chapterDBObject.chapterID) as ArrayList<ChapterDBObject>
        var groupPosition = 0
        for (chapterInfo in arrChapterSet) {
            val chapterTextDBObject  = getChapterText(chapterInfo.chapterID)
            // Chapters with no text in either language are dropped along with their whole subtree.
            if(chapterTextDBObject == null) continue

            // A chapter with no quote ID (null, empty or "-1") is treated as a group: it gets its
            // own child list and is filled recursively.
            if (chapterInfo.quoteID.isNullOrEmpty() || chapterInfo.quoteID == "-1") {
                Logger.d(TAG, "get children for id:${chapterInfo.chapterID}")
                val chapterRecyclerViewDataChild =
                    ChapterRecyclerViewData(groupPosition,chapterInfo, chapterTextDBObject,chapterRecyclerViewData)
                chapterRecyclerViewDataChild.addChildren(ArrayList())
                chapterRecyclerViewData.children.add(chapterRecyclerViewDataChild)
                getChapterDetailRecursive(
                    chaptersDAO,
                    chapterRecyclerViewDataChild
                )

                // Only groups advance the position, so a leaf shares the position of the next
                // group. For example, [group, leaf, group] gets 0, 1, 1.
                groupPosition += 1
            } else {
                // Leaf chapters keep a null child list, which the tree walks above use to detect
                // the bottom.
                chapterRecyclerViewData.children.add(ChapterRecyclerViewData(groupPosition,chapterInfo, chapterTextDBObject,chapterRecyclerViewData))
            }


        }
    }

    private fun getChapterText(chapterID: String) : ChapterTextDBObject? {
        val db = AppRoomDatabase.getDatabase(context = getApplication())
        val dao = db?.chapterTextDAO()
        // Looks up the language saved in preferences first and falls back to "english" when that
        // row is missing. Null is returned when the database is unavailable or neither language
        // has a row.
        return dao?.getChapterData(
            chapterID = chapterID,
            language = SharedPrefStorage.getQuotesLanguage(getApplication())
        ) ?: dao?.getChapterData(
            chapterID = chapterID,
            language = "english"
        )
    }

}
