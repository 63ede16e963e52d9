/*
 * Shows a full-screen gallery of images loaded from a Room database in a Flexbox RecyclerView.
 * Tapping a tile zooms it into a preview, and a cropped photo can be saved as a new gallery entry.
 * show() resets the selection, animates the screen in and loads the list once on an IO coroutine,
 * then hands it to setAdapter on Main. Tile taps set selectedPhotoID, and onActivityResult sets
 * selectedBitmap; the save button turns either into a call to finish(), which reports the chosen
 * path to themeBackgroundListener. Both selection fields are written and read by the click
 * handlers and by the background coroutines.
 */
package com.cyterix.appbase.ui.quote.imageviewer

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.ImageButton
import android.widget.ImageView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.flexbox.JustifyContent
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton
import com.cyterix.appbase.R
import com.cyterix.appbase.db.AppRoomDatabase
import com.cyterix.appbase.utils.AppImageUtils
import com.cyterix.baseui.config.DisplayConfig
import com.cyterix.common.logging.Logger
import com.cyterix.common.utils.BitmapUtils
import com.theartofdev.edmodo.cropper.CropImage

import java.util.UUID

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class ScreenAllImages(context: Context, attrs: AttributeSet?) : ConstraintLayout(context, attrs) {

  private val TAG = "ScreenAllImages"
  private val ANIM_DUR_FULL_VIEW = 400L
  private var adapter: BackgroundImageAdapter? = null
  private var selectedBitmap : Bitmap? = null
  /**
   * Filled by setUpAnimationPos on every tile tap, then read back when the preview collapses with
   * animation so the image shrinks into the tile it came from.
   */
  private val originalPos = FloatArray(4) // scaleX, scaleY, translateX, translateY

  /**
   * Set by tile taps and by onDoneClick after an insert; finish() notifies the listener only when
   * it is non-null.
   */
  internal var selectedPhotoID : String? = null

  var themeBackgroundListener : ThemeBackgroundListener? = null

  init {
    LayoutInflater.from(context).inflate(R.layout.screen_all_images , this, true)

    // The cast requires the view to be hosted in an Activity context; any other context throws
    // ClassCastException on tap.
    findViewById<ImageButton>(R.id.btnBack).setOnClickListener {
       (context as Activity).finish()
    }
    findViewById<ImageButton>(R.id.btnClosePreview).setOnClickListener {
      // Clearing the bitmap first means a later save without a new crop goes down the finish(null)
      // path instead of re-saving this bitmap.
      selectedBitmap = null
      hide()
    }
    findViewById<ExtendedFloatingActionButton>(R.id.btnSave).setOnClickListener {
      onDoneClick()
    }
    findViewById<ImageButton>(R.id.btnDelete).setOnClickListener {
       deleteImage()
    }
  }

  /**
   * Both selections are reset so a choice from a previous visit is not saved again. The list is
   * fetched only on the first call, because fetchGalleryImages returns early once an adapter
   * exists.
   */
  fun show() {
    selectedPhotoID = null
    selectedBitmap = null
    contentVisibilityAnimation(true)
    setFullViewVisibility(false)
    fetchGalleryImages()
  }

  private fun setFullViewVisibility(doShow: Boolean, withAnim: Boolean = false) {
    // Delete is hidden on every call; the tile click handler shows it again after calling this,
    // and only for eligible images.
    findViewById<ImageButton>(R.id.btnDelete).visibility = View.INVISIBLE
    if (doShow) {
      findViewById<ConstraintLayout>(R.id.topTools).visibility = View.VISIBLE
      findViewById<ImageView>(R.id.ivChosenPhoto).visibility = View.VISIBLE
    } else if (withAnim) {
      findViewById<ConstraintLayout>(R.id.topTools).visibility = View.GONE
      animateFullView(originalPos[0], originalPos[1], originalPos[2], originalPos[3], false)
      // The image stays visible while it shrinks and is hidden only after the collapse animation's
      // 400 ms have passed.
      findViewById<ImageView>(R.id.ivChosenPhoto).postDelayed ( {
        findViewById<ImageView>(R.id.ivChosenPhoto).visibility = View.GONE
      }, ANIM_DUR_FULL_VIEW)
    } else {
      findViewById<ConstraintLayout>(R.id.topTools).visibility = View.GONE
      findViewById<ImageView>(R.id.ivChosenPhoto).visibility = View.GONE
    }
  }

  /**
   * Returns true when an open preview was collapsed, so hide() closes the preview before it closes
   * the whole screen.
   */
  fun hideFullView(): Boolean {
    return if (findViewById<ImageView>(R.id.ivChosenPhoto).isShown) {
      setFullViewVisibility(false, true)
      true
    } else {
      false
    }
  }

  /**
   * Returns false when the screen is not showing, so the caller can handle the event itself.
   * forceHide skips the preview step and animates the whole screen away.
   */
  fun hide(forceHide: Boolean = false) : Boolean {
    if (isShown) {
      if (forceHide) {
        contentVisibilityAnimation(false)
      } else {
        if (!hideFullView()) {
          // close screen
          contentVisibilityAnimation(false)
        }
      }
      return true
    } else {
      return false
    }
  }

  /**
   * Each direction starts from explicit values. Showing starts at alpha 0 and scaleY 0 and grows
   * to 1 over 300 ms; hiding starts at 1, and the view becomes GONE only when the end action runs,
   * so the fade stays visible.
   */
  private fun contentVisibilityAnimation(doShow: Boolean) {
    visibility = View.VISIBLE
    alpha = if (doShow) 0f else 1f
    scaleY = if (doShow) 0f else 1f
    val toScaleY = if (doShow) 1f else 0f
    val toAlpha = if (doShow) 1f else 0f
    val anim = animate().scaleY(toScaleY).alpha(toAlpha).setDuration(300)
    if (!doShow) {
      anim.withEndAction { visibility = View.GONE }
    }
    anim.start()
  }

  private fun fetchGalleryImages() {
    if (adapter != null) {
      Logger.d("BGEditor", "Already loaded")
      return
    }
    // The final order is: the "mine" header, the add-new tile, the images for "-1", and then, if
    // the store list is non-empty, a store header followed by the images for "-2".
    GlobalScope.launch(Dispatchers.IO) {
      val db = AppRoomDatabase.getDatabase(context)
      val galleryDAO = db?.galleryDAO()
      // init all arrays
      val arrStoreImages = galleryDAO?.getImages("-2")
      val arrMyImages = galleryDAO?.getImages("-1")
      val arrDeviceImages = arrMyImages as ArrayList<GalleryImageData>

      // add add-gallery button to the first position in array
      val addGalleryPhoto = getTitleObject("")
      addGalleryPhoto.itemType = GalleryImageData.TYPE_IMAGE
      addGalleryPhoto.isAddNewItem = true
      arrDeviceImages.add(0, addGalleryPhoto)
      // device image title to the first position
      arrDeviceImages.add(0, getTitleObject(resources.getString(R.string.qt_edit_gallery_title_mine)))
      // add device images first, then images from store
      val arrAllImages = ArrayList<GalleryImageData>()
      arrAllImages.addAll(arrDeviceImages)
      if (arrStoreImages?.isNotEmpty() == true) {
        // add store images title
        arrAllImages.add(getTitleObject(resources.getString(R.string.qt_edit_gallery_title_store)))
        arrAllImages.addAll(arrStoreImages)
      }

      // update adapter
      if (arrAllImages.size >= 2) {
        GlobalScope.launch(Dispatchers.Main) {
          setAdapter(arrAllImages)
        }
      }
    }
  }

  /**
   * Builds a placeholder entry whose fields are blank or zero, apart from itemType TYPE_HEADER and
   * the given title.
   */
  private fun getTitleObject(title: String): GalleryImageData {
    val image = GalleryImageData("", "", "", "", 0, false, 0)
    image.itemType = GalleryImageData.TYPE_HEADER
    image.title = title
    return image
  }

  /**
   * Only the first call creates the adapter and layout manager; later calls ignore the list they
   * are given.
   */
  internal fun setAdapter(arrAllImages: ArrayList<GalleryImageData>) {
    if (adapter == null) {
      adapter = BackgroundImageAdapter(context)
      adapter!!.galleryAdapterListener = galleryListener
      adapter!!.refresh(arrAllImages)
      val layoutManager = FlexboxLayoutManager(context)
      layoutManager.justifyContent = JustifyContent.SPACE_BETWEEN
      findViewById<RecyclerView>(R.id.recyclerGallery).layoutManager = layoutManager
      findViewById<RecyclerView>(R.id.recyclerGallery).adapter = adapter
    }
  }

  /**
   * The preview is made invisible and placed over the tapped tile before animateFullView runs. For
   * example, a 270 px wide tile on a 1080 px wide display gives scaleX 0.25, with the translation
   * set to the tile's left and top.
   */
  private fun setUpAnimationPos(startView: View) {
    findViewById<ImageView>(R.id.ivChosenPhoto).visibility = View.INVISIBLE
    findViewById<ConstraintLayout>(R.id.topTools).visibility = View.INVISIBLE
    // calculate scale x,y
    val config = DisplayConfig.getInstance(context)
    val scaleX = (startView.width * 1f / config.actualDisplayWidth)
    val scaleY = (startView.height * 1f / config.actualDisplayHeight)
    originalPos[0] = scaleX
    originalPos[1] = scaleY
    originalPos[2] = startView.left.toFloat()
    originalPos[3] = startView.top.toFloat()
    // set scale x,y
    findViewById<ImageView>(R.id.ivChosenPhoto).scaleX = scaleX
    findViewById<ImageView>(R.id.ivChosenPhoto).scaleY = scaleY
    // set pivot point on center
    findViewById<ImageView>(R.id.ivChosenPhoto).pivotX = startView.width / 2f
    findViewById<ImageView>(R.id.ivChosenPhoto).pivotY = startView.height / 2f
    // set translate x,y
    findViewById<ImageView>(R.id.ivChosenPhoto).translationX = startView.left.toFloat()
    findViewById<ImageView>(R.id.ivChosenPhoto).translationY = startView.top.toFloat()
  }

  /**
   * The defaults grow the preview to full size at the origin; the collapse path passes the
   * originalPos values and animateTools false. When tools are animated, they fade in over 200 ms
   * after a 400 ms delay, so they appear once the zoom ends.
   */
  private fun animateFullView(scaleXTo: Float = 1f, scaleYTo: Float = 1f, translateXTo: Float = 0f, translateYTo: Float = 0f, animateTools : Boolean = true) {
    findViewById<ImageView>(R.id.ivChosenPhoto).visibility = View.VISIBLE
    val xScale = ObjectAnimator.ofFloat(findViewById<ImageView>(R.id.ivChosenPhoto), "scaleX", scaleXTo).setDuration(ANIM_DUR_FULL_VIEW)
    val yScale = ObjectAnimator.ofFloat(findViewById<ImageView>(R.id.ivChosenPhoto), "scaleY", scaleYTo).setDuration(ANIM_DUR_FULL_VIEW)
    val xTranslate = ObjectAnimator.ofFloat(findViewById<ImageView>(R.id.ivChosenPhoto), "translationX", translateXTo).setDuration(ANIM_DUR_FULL_VIEW)
    val yTranslate = ObjectAnimator.ofFloat(findViewById<ImageView>(R.id.ivChosenPhoto), "translationY", translateYTo).setDuration(ANIM_DUR_FULL_VIEW)
    // Create an AnimatorSet and play the ObjectAnimators in it
    val animatorSet = AnimatorSet()
    animatorSet.play(xScale).with(yScale).with(xTranslate)
      .with(yTranslate) // all are working at the same time
    // adding a pleasant animation :D
    animatorSet.interpolator = AccelerateDecelerateInterpolator()
    if (animateTools) {
      findViewById<ConstraintLayout>(R.id.topTools).visibility = View.VISIBLE
      findViewById<ConstraintLayout>(R.id.topTools).alpha = 0F
      findViewById<ConstraintLayout>(R.id.topTools).animate().alpha(1f).setStartDelay(ANIM_DUR_FULL_VIEW).setDuration(200).start()
    }
    animatorSet.start()
  }

  private val galleryListener = object : BackgroundImageAdapter.GalleryAdapterListener {
    override fun onClick(data: GalleryImageData, pos: Int, view : View) {
      // The add-new tile only asks the listener to open the photo picker and changes nothing on
      // this screen.
      if (data.isAddNewItem) {
        themeBackgroundListener?.launchPhotoPicker()
        return
      }
      setFullViewVisibility(true)
      Logger.d(TAG, "img path "  + data.imgPath)
      if (data.imgPath.isNullOrEmpty()) {
        return
      }
      selectedPhotoID = data.photoID

      // The start geometry must be applied before the image loads and animateFullView starts;
      // otherwise the zoom would begin from wherever the previous preview left the view.
      setUpAnimationPos(view)

      AppImageUtils.displayImageInImageView(data.imgPath, findViewById(R.id.ivChosenPhoto), false)

      // Delete is offered only for creatorID "-1", the same creator value that onDoneClick saves
      // new images under.
      if (data.creatorID == "-1") {
        findViewById<ImageButton>(R.id.btnDelete).visibility = View.VISIBLE
      }
      animateFullView()
    }
  }

  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    // Only a successful result with CropImage's request code is handled; any other result is
    // ignored.
    if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
      val result = CropImage.getActivityResult(data)
      result?.let {
        val options = BitmapFactory.Options()
        val bitmap = BitmapUtils.decodeImage(context.contentResolver, it.uri, options)

        if (bitmap != null) {
          selectedBitmap = bitmap
          setFullViewVisibility(true)
          // Scale and alpha are reset because an earlier tile animation may have left the preview
          // smaller than full size.
          findViewById<ImageView>(R.id.ivChosenPhoto).scaleX = 1f
          findViewById<ImageView>(R.id.ivChosenPhoto).scaleY = 1f
          findViewById<ImageView>(R.id.ivChosenPhoto).alpha = 1f
          findViewById<ImageView>(R.id.ivChosenPhoto).setImageBitmap(bitmap)
        }
      }
    }
  }

  /**
   * Does nothing when no tile is selected. The item is removed from the adapter first; the
   * database row and file are deleted only if removeItem returned data.
   */
  private fun deleteImage() {
    selectedPhotoID?.let {
      hide()
      val imgData = adapter?.removeItem(it)

      imgData?.let { imgData ->
        GlobalScope.launch(Dispatchers.IO) {
          val db = AppRoomDatabase.getDatabase(context)
          val dao = db?.galleryDAO()
          dao?.deleteImage(selectedPhotoID!!)
          imgData.imgPath?.let {
            ImageViewerFileUtils.deleteWheelBackgroundFile(context, it)
          }
        }
      }
    }
  }

  /**
   * With a cropped bitmap, this writes the file, inserts a row under a random UUID, and reads it
   * back to fill in the bitmap's dimensions before finishing. Without one, finish(null) still
   * notifies the listener if a tile was selected.
   */
  private fun onDoneClick() {
    if (selectedBitmap != null) {
      GlobalScope.launch(Dispatchers.IO) {
        val imgPath = ImageViewerFileUtils.writeThemeBackgroundBmp(context, selectedBitmap!!)
        val newId = "${UUID.randomUUID()}"
        val galleryDao = AppRoomDatabase.getDatabase(context)?.galleryDAO()
        galleryDao?.saveImage(newId, imgPath, "-1")
        val createdPhoto = AppRoomDatabase.getDatabase(context)?.galleryDAO()?.getImageData(newId)
        selectedPhotoID = createdPhoto?.photoID
        createdPhoto?.imageWidth = selectedBitmap?.width
        createdPhoto?.imageHeight = selectedBitmap?.height
        finish(createdPhoto)
      }
    } else {
      finish(null)
    }
  }

  /**
   * Runs on Main. A newly saved image is inserted at index 2 after 1200 ms, which is just past the
   * header and the add-new tile at positions 0 and 1. The database path lookup runs on IO, and the
   * listener is called back on Main.
   */
  private fun finish(imageData : GalleryImageData?) {
    GlobalScope.launch(Dispatchers.Main) {
      updatePhotoId()
      imageData?.let {
        postDelayed ( {
          adapter?.addItem(2, imageData)
        }, 1200)
      }
      hide(forceHide = true)
      if (selectedPhotoID != null) {
        GlobalScope.launch (Dispatchers.IO){
          val db = AppRoomDatabase.getDatabase(context)
          val imagePath: String? = db?.galleryDAO()?.getImageData(selectedPhotoID!!)?.imgPath
          if (!imagePath.isNullOrEmpty()) {
            // Any exception while reading the drawable's size is swallowed, which leaves
            // imageData's width and height at the values set earlier.
            try {
              val width = findViewById<ImageView>(R.id.ivChosenPhoto).drawable.intrinsicWidth
              val height = findViewById<ImageView>(R.id.ivChosenPhoto).drawable.intrinsicHeight
              imageData?.imageWidth = width
              imageData?.imageHeight = height
            } catch (e : Exception) {

            }

            GlobalScope.launch (Dispatchers.Main) {
              themeBackgroundListener?.onBackgroundImageChanged(imagePath, imageData)
            }
          }
        }
      }
    }
  }

  private fun updatePhotoId() {
  }

  /**
   * onBackgroundImageChanged has an empty default body, so implementers only need to supply
   * launchPhotoPicker.
   */
  interface ThemeBackgroundListener {
    fun launchPhotoPicker()
    fun onBackgroundImageChanged(imgPath: String, imageData: GalleryImageData?) {}
  }
}
