package com.cyterix.appbase.ui.views

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import com.multilevelview.MultiLevelRecyclerView
import com.cyterix.appbase.R
import com.cyterix.appbase.data.ChapterRecyclerViewData
import com.cyterix.appbase.ui.adapters.ChapterListAdapter
import com.cyterix.common.logging.Logger

public open class ChapterView(private val mContext: Context, attrs: AttributeSet?) : ConstraintLayout(mContext, attrs) {

    private val TAG = "ChapterView"
    private var arrChapters: ArrayList<ChapterRecyclerViewData> = ArrayList<ChapterRecyclerViewData>()

    private var chapterAdapter: ChapterListAdapter? = null

    init {
        LayoutInflater.from(mContext).inflate(R.layout.chapter_view, this, true)

        // The attributes are read from the ChapterTheme style resource, not from the attrs passed
        // to this view. The background alpha defaults to 1.0, which is fully opaque.
        val typedArray = mContext.obtainStyledAttributes(R.style.ChapterTheme, R.styleable.Chapter_View)

        val bgImage: Drawable? = typedArray.getDrawable(R.styleable.Chapter_View_bgImage)
        val bgAlpha = typedArray.getFloat(R.styleable.Chapter_View_bgAlpha, 1.0F)

        // The TypedArray is recycled only after both values have been read out of it.
        typedArray.recycle()

        findViewById<ImageView>(R.id.ivBG).setImageDrawable(bgImage)

        findViewById<ImageView>(R.id.ivBG).alpha = bgAlpha

        findViewById<ImageButton>(R.id.btnBack).setOnClickListener {
            hide()
        }

    }

    public fun setChaptersData(rootChapterData: ChapterRecyclerViewData)
    {
        // The cast throws if the root has no children or if they are not an ArrayList. An adapter
        // already built is dropped and rebuilt with the new list on the next show.
        arrChapters = rootChapterData.children as ArrayList<ChapterRecyclerViewData>
        chapterAdapter = null
    }

    public fun show()
    {
        // Nothing is shown until setChaptersData has supplied at least one chapter.
        if (arrChapters.isEmpty()){
            Logger.e(TAG, "Chapter data does not exist")
            return
        }

        // The adapter and layout manager are created on the first successful show after chapter
        // data is set. Later calls just make the view visible again.
        if (chapterAdapter == null)
        {
            chapterAdapter = ChapterListAdapter(mContext, arrChapters)
            findViewById<MultiLevelRecyclerView>(R.id.recyclerChapters).setLayoutManager(LinearLayoutManager(mContext))
            findViewById<MultiLevelRecyclerView>(R.id.recyclerChapters).setAdapter(chapterAdapter)
        }

        this.visibility = View.VISIBLE
    }

    /**
     * Returns true only when this call actually hid a visible view, so a caller such as a back
     * handler can tell whether the press was used.
     */
    public fun hide(): Boolean{

        if (this.isShown)
        {
            this.visibility = View.GONE
            return true
        }

        return false
    }
}
