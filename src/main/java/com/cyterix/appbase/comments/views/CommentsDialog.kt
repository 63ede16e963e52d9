/*
 * Shows the comments for one content ID in a full-height bottom sheet. newInstance stores the ID
 * in the arguments; onCreateView reads it and inflates the layout, and init either dismisses or
 * wires up the CommentsScreen. onViewCreated then gets both view models, observes their live
 * events, sets up the screen and asks for the comments. Events for comments, replies and new items
 * are applied only when their content ID matches this dialog's. A sign-in trigger opens a sign-in
 * dialog whose result comes back through the launcher registered when the fragment is built.
 */
package com.cyterix.appbase.comments.views

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.ActivityResultLauncher
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.firebase.ui.auth.FirebaseAuthUIActivityResultContract
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.cyterix.appbase.R
import com.cyterix.appbase.comments.db.CommentsDBObject
import com.cyterix.appbase.comments.models.CommentsModel
import com.cyterix.appbase.comments.models.UserAccountHandler
import com.cyterix.appbase.models.UserProfileModel
import com.cyterix.common.logging.Logger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class CommentsDialog : BottomSheetDialogFragment() {

    val TAG = "CommentsDialog"
    var contentID: String? = null
    private var commentsModel: CommentsModel? = null
    var userProfileModel: UserProfileModel? = null
    private var etComment: View? = null

    var commentsScreen: CommentsScreen? = null

    private val commentScreenListener = object : CommentsScreen.CommentScreenListener {

        override fun onCloseClicked() {
            dismiss()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        // Read here, before init checks it; it stays null when the fragment was built without
        // arguments.
        contentID = arguments?.getString("content_id")

        Logger.d(TAG, "oncreateview")
        val view: View = inflater.inflate(R.layout.comments_bottom_sheet, container, false)

        etComment = view.findViewById(R.id.etComment)
        // When contentID is null or empty, init asks for a dismiss and leaves commentsScreen null.
        init(view)
        return view
    }

    companion object {

        // creates the dialog with the content id as argument
        fun newInstance(contentID: String): CommentsDialog {
            val bundle = Bundle()
            bundle.putString("content_id", contentID)
            val frag: CommentsDialog = CommentsDialog()
            // The fragment framework keeps arguments across recreation, so the ID is still there
            // after a configuration change.
            frag.setArguments(bundle)
            // return fragment with argument
            return frag
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        registerObserver()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onStart() {
        super.onStart()
        val dialog = dialog;
        if (dialog != null) {
            val bottomSheet = dialog.findViewById<View>(R.id.design_bottom_sheet)
            // design_bottom_sheet is the Material container inside the dialog; setting
            // MATCH_PARENT makes the sheet fill the screen.
            bottomSheet.layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
        }

    }

    private fun init(view: View) {

        if (contentID.isNullOrEmpty()) {
            Logger.e(TAG, "content_id is empty")
            dismiss()
            return
        }

        // If the layout has no commentsScreen, this stays null and every later commentsScreen?.
        // call is skipped.
        commentsScreen = view.findViewById<CommentsScreen>(R.id.commentsScreen)?.apply {
            setCommentScreenListener(commentScreenListener)
        }

    }

    private fun registerObserver() {

        // Scoped to this fragment, so both models last as long as this dialog and are shared by
        // all the observers below.
        val provider = ViewModelProvider(this)

        userProfileModel = provider.get(UserProfileModel::class.java)
        commentsModel = provider.get(CommentsModel::class.java)


        //register live comments fetch
        commentsModel?.apply {
            // These observers are bound to this fragment's view lifecycle. Each callback
            // re-dispatches its work onto the main thread.
            liveCommentsList?.observe(viewLifecycleOwner, Observer {
                // The work is run through a coroutine on the main dispatcher so the screen is
                // updated on the UI thread.
                GlobalScope.launch(Dispatchers.Main) {
                    onCommentsReceived(it.contentID, it.arrComments)
                }
            })
        }

        //register live user login
        userProfileModel?.apply {
            liveUserLoginStatus?.observe(viewLifecycleOwner, Observer {
                GlobalScope.launch(Dispatchers.Main) {
                    commentsScreen?.refresh()
                }
            })
        }

        //register live user profile change
        userProfileModel?.apply {
            liveProfileChange?.observe(viewLifecycleOwner, Observer {
                GlobalScope.launch(Dispatchers.Main) {
                    commentsScreen?.refresh()
                }
            })
        }

        //register live replies fetch
        commentsModel?.apply {
            liveRepliesList?.observe(viewLifecycleOwner, Observer {
                GlobalScope.launch(Dispatchers.Main) {
                    onRepliesReceived(it.contentID, it.parentCommentID, it.arrComments)
                }
            })
        }

        //new reply added live event
        commentsModel?.apply {
            liveRepliesNew?.observe(viewLifecycleOwner, Observer {
                GlobalScope.launch(Dispatchers.Main) {
                    Logger.d(TAG, "New reply received content id = ${it.contentID}")
                    // Matching on the ID drops replies meant for other content; only the first
                    // element of arrComments is treated as the new reply.
                    if (contentID.equals(it.contentID)) {
                        commentsScreen?.onNewReplyAdded(it.arrComments[0])
                    }

                }
            })
        }

        //new comment added live event
        commentsModel?.apply {
            liveCommentNew?.observe(viewLifecycleOwner, Observer {
                GlobalScope.launch(Dispatchers.Main) {
                    Logger.d(TAG, "New comment received content id = ${it.contentID}")
                    if (contentID.equals(it.contentID)) {
                        // Like replies, only the first element is added, and only when the content
                        // ID matches.
                        commentsScreen?.onNewCommentAdded(it.arrComments[0])
                    }

                }
            })
        }

        //delete comment
        commentsModel?.apply {
            liveCommentDelete?.observe(viewLifecycleOwner, Observer {
                GlobalScope.launch(Dispatchers.Main) {
                    Logger.d(TAG, "Delete comment received content id = ${it.contentID}")
                    // Unlike the add events, no content ID check is made before removing the
                    // comment.
                    commentsScreen?.onDeleteComment(it.arrComments[0])
                }
            })
        }


        commentsModel?.apply {
            liveSignInFlowTrigger?.observe(viewLifecycleOwner, Observer {
                GlobalScope.launch(Dispatchers.Main) {
                    Logger.d(TAG, "Trigger sign in flow")

                    // The context check skips the dialog once the fragment is detached, since
                    // requireContext would throw then.
                    if (userProfileModel != null && context != null) {
                        var rules = getString(R.string.sign_in_dialog_comments_rule)
                        // For a "like" trigger the comment rules text is left out of the sign-in
                        // dialog; any other value keeps it.
                        if (it.equals("like")) rules = ""
                        UserAccountHandler(requireContext(), userProfileModel!!).showSignInDialog(signInLauncher,rules)
                    }
                }
            })
        }

        //setup the comments screen
        commentsScreen?.apply {
            // Set up after the observers are registered and before the fetch, so the screen holds
            // the model by the time results come in.
            setUp(contentID!!, commentsModel!!)
        }

        // The result returns through the liveCommentsList observer above and then reaches
        // onCommentsReceived.
        commentsModel?.getCommentsForContent(contentID!!, includeUserReactions = true)
    }

    /**
     * Called from the live comments observer. For example, if this dialog holds "a1" and a list
     * for "b2" arrives, it is logged but not shown.
     */
    fun onCommentsReceived(fetchedContentID: String, commentsList: ArrayList<CommentsDBObject>) {

        Logger.d(TAG, "On comments received from model id = ${fetchedContentID},size=${commentsList.size}")
        if (contentID.equals(fetchedContentID)) {
            commentsScreen?.displayComments(commentsList)
        }
    }

    /**
     * Replies are shown under parentCommentID, and only when fetchedContentID equals this dialog's
     * content ID.
     */
    fun onRepliesReceived(fetchedContentID: String, parentCommentID: String, commentsList: ArrayList<CommentsDBObject>) {

        Logger.d(TAG, "On comments received from model id = ${fetchedContentID},size=${commentsList.size}")
        if (contentID.equals(fetchedContentID)) {
            commentsScreen?.displayReplies(parentCommentID, commentsList)
        }
    }

    /**
     * Registered as a property initializer so the launcher exists before the fragment starts,
     * which the result API requires. The sign-in result is passed to UserAccountHandler, and
     * nothing happens if the profile model is not set yet.
     */
    val signInLauncher: ActivityResultLauncher<Intent> = registerForActivityResult(FirebaseAuthUIActivityResultContract()) {
        if (userProfileModel != null)
            UserAccountHandler(requireContext(), userProfileModel!!).signInResultProcess(it)
    }

}
