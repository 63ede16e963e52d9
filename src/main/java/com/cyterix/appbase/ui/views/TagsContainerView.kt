/*
 * Shows a horizontal strip of tag labels and reuses inflated item views across binds. bindTags
 * either hides the strip or fills it. The tag equal to selectedTag gets a stroke background and
 * the selected color, each item fades in, leftover views are hidden, and the scroll returns to the
 * start. Taps go to the listener: tapping the selected tag reports a removal, and tapping any
 * other tag reports a change with its TagData. The layout is inflated in init, so the container
 * exists before any bind.
 */
package com.cyterix.appbase.ui.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.cyterix.appbase.R
import com.cyterix.appbase.data.TagData
import com.cyterix.appbase.ui.quote.FontsProvider
import com.cyterix.baseui.customviews.FontFactory
import com.cyterix.baseui.customviews.MTextView

class TagsContainerView(context: Context, attrs: AttributeSet?) :
    ConstraintLayout(context, attrs) {

    private val TAG = "TagsContainerView"
    /**
     * Every item view inflated so far, in the same order as the container's children. The list
     * only grows.
     */
    private val arrTagItemViews = ArrayList<View>()

    private lateinit var tagsContainer: LinearLayout

    var tagsContainerListener: TagsContainerListener? = null

    private fun inflate() {
        val inflater = LayoutInflater.from(context)
        inflater.inflate(R.layout.tags_container, this, true)

        tagsContainer = findViewById(R.id.tagsContainerHolder)
    }

    fun bindTags(arrTagData: ArrayList<TagData>?, selectedTag: String) {
        // Null or empty data hides the container as INVISIBLE, so it keeps its space. The old item
        // views remain for reuse.
        if (arrTagData.isNullOrEmpty()) {
            tagsContainer.visibility = View.INVISIBLE
        } else {
            tagsContainer.visibility = View.VISIBLE
            val useFontProvider = FontsProvider
            val size = arrTagItemViews.size
            arrTagData.forEachIndexed { index, tagData ->
                var view: View
                // Views are reused by index, and new ones are inflated only beyond the cached
                // count.
                if (index < size) {
                    view = arrTagItemViews[index]
                    view.visibility = View.VISIBLE
                } else {
                    view =
                        LayoutInflater.from(context)
                            .inflate(R.layout.item_view_tag, tagsContainer, false)
                    tagsContainer.addView(view)
                    arrTagItemViews.add(view)

                    // The font is set only when a view is first inflated, based on that tag's
                    // language. A reused view keeps this font for later tags.
                    val tvLabel = view.findViewById<MTextView>(R.id.tvLabel)
                    val fontPath =
                        useFontProvider.getAssetFontPath(
                            context,
                            FontFactory.FONT_DETAILS.COMIC.fontName,
                            tagData.language
                        )
                    tvLabel.setFontAssetPath(fontPath)
                }

                // An exact, case-sensitive string comparison decides the selected tag.
                val isSelected = tagData.tag.equals(selectedTag)

                val background =
                    if (isSelected) ContextCompat.getDrawable(
                        context,
                        R.drawable.tag_item_stroke
                    ) else null
                val textColor =
                    if (isSelected) R.color.tags_label_selected else R.color.tags_label_normal
                val tvLabel = view.findViewById<TextView>(R.id.tvLabel)
                tvLabel.setTextColor(ContextCompat.getColor(context, textColor))
                tvLabel.background = background
                tvLabel.text = tagData.tagLabel

                // The plain tag holds the TagData and the tvLabel-keyed tag holds the selection
                // flag. The click listener reads both back, so it always sees the latest bind.
                tvLabel.tag = tagData
                tvLabel.setTag(R.id.tvLabel, isSelected)

                view.alpha = 0f
                view.animate().alpha(1f).setDuration(500).start()

                // The listener is replaced on every bind, so each view carries one click handler.
                tvLabel.setOnClickListener {
                    val selected = it.getTag(R.id.tvLabel) as Boolean
                    if (selected) {
                        tagsContainerListener?.onTagRemoved()
                    } else {
                        tagsContainerListener?.onTagChanged(it.tag as TagData)
                    }
                }

            }

            val extraViews = ArrayList<View>()
            // Children beyond the new tag count are made transparent and GONE. For example, with 5
            // children and 3 tags, indices 3 and 4 are hidden. Reuse sets them VISIBLE again and
            // fades them back in.
            for (i in arrTagData.size until tagsContainer.childCount) {
                val view = tagsContainer.getChildAt(i)
                extraViews.add(view)
                view.alpha = 0f
                view.setTag(R.id.tagsContainerHolder, false)
            }

            for (extraView in extraViews) {
                extraView.visibility = View.GONE
            }

            val tagsScroll = findViewById<HorizontalScrollView>(R.id.tagsScroll)
            // Returns the strip to its start after each bind.
            tagsScroll.smoothScrollTo(0, 0)
        }
    }

    init {
        // Runs after TAG and arrTagItemViews are initialized, since Kotlin runs initializers in
        // declaration order.
        inflate()
    }

    /**
     * Receives tag taps: onTagChanged for an unselected tag, onTagRemoved for the selected one.
     */
    interface TagsContainerListener {
        fun onTagChanged(tagData: TagData)
        fun onTagRemoved()
    }
}
