package com.cyterix.appbase.ui.activities

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.core.app.ActivityOptionsCompat
import com.cyterix.appbase.comments.views.CommentsDialog
import com.cyterix.appbase.models.QuotesProvider
import com.cyterix.appbase.ui.quote.QuoteView
import com.cyterix.baseui.BaseActivity
import com.cyterix.common.logging.Logger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * Shows the quote a user's activity was about, full screen. For an activity on a comment (a
 * comment, a reply or a like of a reply) the quote's comments open over it.
 */
class ActivityQuoteDisplayer : BaseActivity() {

    private val TAG = "ActivityQuoteDisplayer"

    companion object {
        const val KEY_EXTRA_CONTENT_ID = "extra.content.id"
        const val KEY_EXTRA_ACTIVITY_TYPE = "extra.activity.type"
        private const val SHARED_ELEMENT_NAME = "user_activity_quote"
        /**
         * Activity types whose screen also opens the quote's comments; any other type shows the
         * quote alone.
         */
        private val COMMENT_ACTIVITY_TYPES = setOf("comment", "reply", "like_reply")

        fun start(activity: Activity, contentID: String, sharedView: View, activityType: String) {
            val intent = Intent(activity, ActivityQuoteDisplayer::class.java)
            intent.putExtra(KEY_EXTRA_CONTENT_ID, contentID)
            intent.putExtra(KEY_EXTRA_ACTIVITY_TYPE, activityType)
            // The transition name must equal the one set on the QuoteView in onCreate, or the
            // quote has no shared element to animate from the list.
            val options = ActivityOptionsCompat.makeSceneTransitionAnimation(activity, sharedView, SHARED_ELEMENT_NAME)
            activity.startActivity(intent, options.toBundle())
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val contentID = intent.getStringExtra(KEY_EXTRA_CONTENT_ID)
        // With no content id there is nothing to load, so the screen closes before any view is
        // set.
        if (contentID.isNullOrEmpty()) {
            finish()
            return
        }
        val quoteView = QuoteView(this, null)
        quoteView.transitionName = SHARED_ELEMENT_NAME
        setContentView(quoteView)

        // The quote is loaded off the main thread; finish and the view calls then run on Main.
        GlobalScope.launch(Dispatchers.IO) {
            val quoteData = QuotesProvider.getQuoteDataFromID(applicationContext, contentID)
            GlobalScope.launch(Dispatchers.Main) {
                if (quoteData == null) {
                    Logger.e(TAG, "No quote for id $contentID")
                    finish()
                    return@launch
                }
                // Posted so the view has its measured size.
                quoteView.post {
                    quoteView.displayQuote(quoteData, quoteView.width, quoteView.height, transformImageToWidth = false)
                }
            }
        }

        // Only on a fresh start, so a recreated activity does not show the comments a second time.
        if (savedInstanceState == null && intent.getStringExtra(KEY_EXTRA_ACTIVITY_TYPE) in COMMENT_ACTIVITY_TYPES) {
            CommentsDialog.newInstance(contentID).show(supportFragmentManager, "bottomSheet")
        }
    }
}
