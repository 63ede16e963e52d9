/*
 * Shows tags from a TagsProvider view model in a two-column grid, filters them as the user types,
 * and returns the tapped tag to the calling activity as its result. onCreate runs init, which
 * registers observers on the provider's live tag list and live selected tag before asking it to
 * load the list. List emissions go to setAdapter. A selected-tag emission sets RESULT_OK with the
 * tag and finishes. Each text change sends the trimmed query to the provider and switches the
 * search icon between its search and close drawables.
 */
package com.cyterix.appbase.ui.activities

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.cyterix.ads.BannerAdHandler
import com.cyterix.appbase.R
import com.cyterix.appbase.data.TagData
import com.cyterix.appbase.models.TagsProvider
import com.cyterix.appbase.ui.AppAdsHelper
import com.cyterix.appbase.ui.adapters.CategoriesAdapter
import com.cyterix.baseui.BaseActivity
import com.cyterix.common.HardWareUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class ActivityCategories : BaseActivity() {
    private val TAG: String = "ActivityCategories"
    private var adapterCategories: CategoriesAdapter? = null
    private lateinit var tagsProvider: TagsProvider
    /**
     * Trimmed query from the previous text change, compared with the new one to decide whether the
     * search icon must be redrawn.
     */
    private var prevFilterStr = ""
    private val adView by lazy { findViewById<View>(R.id.adView) }
    private val recyclerCategory by lazy { findViewById<RecyclerView>(R.id.recyclerCategory) }
    private val viewTopRef by lazy { findViewById<View>(R.id.viewTopRef) }
    private val btnBack by lazy { findViewById<View>(R.id.btnBack) }
    private val etSearch by lazy { findViewById<EditText>(R.id.etSearch) }
    private val ivSearchBtn by lazy { findViewById<ImageView>(R.id.ivSearchBtn) }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_categories)
        // Must come after setContentView, because the lazy view lookups resolve on first access
        // and find nothing before the layout is set.
        init()
        supportActionBar?.hide()
        initAd()
    }

    private fun initAd() {
        var bannerAdHandler = BannerAdHandler(applicationContext, "category_banner", adView)
        bannerAdHandler.setAdFreeLimit(1);
        bannerAdHandler.setResetAfterLimit(5);
        // The count is increased only when AppAdsHelper allows ads; the limits above are set
        // either way.
        if (AppAdsHelper.adsAllowed(applicationContext)) {
            bannerAdHandler.increaseCount(true);
        }
    }

    /**
     * The first call builds the adapter and the two-column grid, passing the provider's live
     * selected tag. Later calls hand the new list to the existing adapter. It reads tagsProvider,
     * so it needs registerObserver to have run first.
     */
    fun setAdapter(arrTagsData: ArrayList<TagData>) {
        if (adapterCategories == null) {
            adapterCategories = CategoriesAdapter(
                this,
                arrTagsData,
                tagsProvider.getLiveTagSelected()
            )
            recyclerCategory.layoutManager = GridLayoutManager(applicationContext, 2)
            recyclerCategory.adapter = adapterCategories
        } else {
            adapterCategories?.notifyDataSetChanged(arrTagsData)
        }
    }

    private fun registerObserver() {
        val application = applicationContext as Application
        // This local holds the factory and shadows the field; the field is assigned the view model
        // on the next line.
        val tagsProvider = ViewModelProvider.AndroidViewModelFactory(application)
        this.tagsProvider = ViewModelProvider(this, tagsProvider).get(TagsProvider::class.java)
        this.tagsProvider.getLiveTagsList().observe(this) {
            GlobalScope.launch(Dispatchers.Main) {
                setAdapter(it)
            }
        }

        // Any emission, including a value the LiveData already holds when observing starts, closes
        // the screen with that tag.
        this.tagsProvider.getLiveTagSelected().observe(this) {
            val intent = Intent()
            intent.putExtra(KEY_RESULT_SELECTED_TAG, it)
            setResult(Activity.RESULT_OK, intent)
            finish()
        }
    }

    private fun setDrawableImg(iv: ImageView, res: Int) {
        iv.setImageDrawable(ContextCompat.getDrawable(this, res))
    }

    private fun init() {
        registerObserver()
        // Runs after registerObserver, which assigns the lateinit tagsProvider; reversing them
        // throws, and the loaded list still reaches the observer.
        tagsProvider.getTagsList()
        setTopMargins(viewTopRef)
        // No result is set here, so the caller receives RESULT_CANCELED.
        this.btnBack.setOnClickListener { v -> ActivityCompat.finishAfterTransition(this) }
        this.etSearch.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Trimming makes a query of only spaces count as empty.
                val curText: String = etSearch.text.toString().trim()
                // For example, erasing "ab" gives curText "" with prevFilterStr "ab", so the
                // search icon returns; typing "a" after an empty query takes the last branch and
                // shows the close icon.
                if (curText.length == 0 && prevFilterStr.length > 0) {
                    setDrawableImg(ivSearchBtn, R.drawable.ic_search)
                } else if (!(curText.length == 0) && prevFilterStr.length > 0) {
                    // icon already shows the close state
                } else {
                    setDrawableImg(ivSearchBtn, R.drawable.ic_close_search)
                }
                prevFilterStr = curText
                // Called on every change, including an empty query.
                tagsProvider.filterCategory(curText)
            }
        })

        this.ivSearchBtn.setOnClickListener { v ->
            if (etSearch.text.toString().trim().isNotEmpty()) {
                // Clearing the text fires onTextChanged, which restores the search icon and
                // filters with an empty query.
                etSearch.setText("")
                HardWareUtils.hideKeyBoard(etSearch)
            }
        }

    }

    companion object {
        const val KEY_RESULT_SELECTED_TAG = "result.selected.tag"
        /**
         * The caller should match this code when it reads the result.
         */
        const val KEY_REQUEST_CODE = 397
        fun start(activity: Activity) {
            val intent = Intent(activity, ActivityCategories::class.java)
            activity.startActivityForResult(intent, KEY_REQUEST_CODE)
        }
    }
}
