/*
 * Loads tags from Room on an IO coroutine, turns each row into a TagData with a label in the
 * reader's language, and posts the list to liveTagsList. The full list and the filtered list take
 * the same path through toTagDataList and post to the same LiveData, so observers see whichever
 * load posts last. getTagData sits in the companion so any code with a Context can label a single
 * tag the same way.
 */
package com.cyterix.appbase.models

import android.app.Application
import android.content.Context
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.cyterix.appbase.data.TagData
import com.cyterix.appbase.db.AppRoomDatabase
import com.cyterix.appbase.db.QuoteTagDetailsDBObject
import com.cyterix.appbase.db.QuoteTagsDBObject
import com.cyterix.appbase.db.SharedPrefStorage
import com.cyterix.appbase.ui.Constants
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * The tag list of the categories screen, labelled in the quotes language.
 */
class TagsProvider(application: Application) : AndroidViewModel(application) {

    private val liveTagsList = MutableLiveData<ArrayList<TagData>>()
    /**
     * Exposed as MutableLiveData, so code holding the getter can set the selected tag as well as
     * observe it.
     */
    private val liveTagSelected = MutableLiveData<String>()

    fun getLiveTagsList(): MutableLiveData<ArrayList<TagData>> = liveTagsList

    fun getLiveTagSelected(): MutableLiveData<String> = liveTagSelected

    fun getTagsList() {
        GlobalScope.launch(Dispatchers.IO) {
            // A missing database or DAO yields an empty list, so observers still get a post.
            val tags = AppRoomDatabase.getDatabase(getApplication())?.tagsDAO()?.getUniqueTags() ?: emptyList()
            // postValue, not setValue, because this runs on an IO thread.
            liveTagsList.postValue(toTagDataList(tags))
        }
    }

    /**
     * Keeps the tags whose label, in any language, contains the text; an empty text gives all.
     */
    fun filterCategory(text: String) {
        if (text.isEmpty()) {
            // An empty text skips the query and reloads the unfiltered list.
            getTagsList()
            return
        }
        GlobalScope.launch(Dispatchers.IO) {
            // The text is wrapped for a SQL LIKE match anywhere, e.g. "lo" becomes "%lo%".
            val tags = AppRoomDatabase.getDatabase(getApplication())?.tagsDAO()?.filterTags("%$text%") ?: emptyList()
            liveTagsList.postValue(toTagDataList(tags))
        }
    }

    private fun toTagDataList(tags: List<QuoteTagsDBObject>): ArrayList<TagData> {
        val arrTags = ArrayList<TagData>()
        for (tagObject in tags) {
            // Rows without a tag text are dropped rather than shown with an empty label.
            val tag = tagObject.tag ?: continue
            // getTagData makes one or two details reads per tag, which is why both callers run on
            // the IO dispatcher.
            arrTags.add(getTagData(getApplication(), tag, tagObject.color, tagObject.img))
        }
        return arrTags
    }

    companion object {
        /**
         * The label is the tag's text in the quotes language, else in English, else the tag itself.
         */
        fun getTagData(context: Context, tag: String, color: String? = null, img: String? = null): TagData {
            val dao = AppRoomDatabase.getDatabase(context)?.tagDetailsDAO()
            val language = SharedPrefStorage.getQuotesLanguage(context)
            // Example: with the quotes language unmatched, the English row is tried next; with
            // neither, details stays null.
            var details: QuoteTagDetailsDBObject? = dao?.getTagDetails(tag, language)
            if (details == null) details = dao?.getTagDetails(tag, Constants.LANGUAGE_ENGLISH)
            val label = details?.label
            // The language is the one the label actually came from, or the quotes language when no
            // details row exists.
            return TagData(
                tag,
                if (label.isNullOrEmpty()) tag else label,
                color,
                img,
                details?.language ?: language
            )
        }
    }
}
