// Stand-in for PhotoEditorView of PhotoEditor (not served in the API the code calls): a frame
// holding the source image view, which shows its bitmap through the chosen PhotoFilter, and the
// images that PhotoEditor.addImage lays over it.
package ja.burhanrashid52.photoeditor

import android.content.Context
import android.graphics.Bitmap
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.ImageView

class PhotoEditorView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private var filter = PhotoFilter.NONE
    private val filteredSource = FilteredImageView(context)

    /** The image view whose bitmap is edited; setImageBitmap keeps the bitmap unfiltered for later filters. */
    val source: ImageView get() = filteredSource

    init {
        addView(filteredSource, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    fun setFilterEffect(filter: PhotoFilter) {
        this.filter = filter
        filteredSource.showFiltered()
    }

    private inner class FilteredImageView(context: Context) : ImageView(context) {
        private var original: Bitmap? = null

        override fun setImageBitmap(bm: Bitmap?) {
            original = bm
            showFiltered()
        }

        fun showFiltered() {
            super.setImageBitmap(original?.let { filter.apply(it) })
        }
    }
}
