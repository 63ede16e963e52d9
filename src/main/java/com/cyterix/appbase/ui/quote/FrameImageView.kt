/*
 * Shows one image inside an optional decorative frame, using a source ImageView and a frame
 * ImageView inflated into this ConstraintLayout. setUp resets padding and scale type, may load the
 * source image through displayImage, paints backgrounds, then calls displayFrame for the frame
 * drawable and the margins of both views. displayImage uses a bundled drawable, Glide for GIFs, or
 * Picasso, which first reads its cache only and retries over the network on failure.
 */
package com.cyterix.appbase.ui.quote

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.Animatable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import com.bumptech.glide.Glide
import com.cyterix.appbase.R
import com.cyterix.appbase.data.OverlayViewData
import com.cyterix.appbase.data.QuoteData
import com.cyterix.appbase.data.QuoteFrameData
import com.cyterix.appbase.ui.Constants
import com.cyterix.appbase.utils.AppImageUtils
import com.cyterix.appbase.utils.FileUtils
import com.cyterix.appbase.utils.StringsHelper
import com.cyterix.baseui.config.DisplayConfig
import com.cyterix.common.logging.Logger
import com.squareup.picasso.Callback
import com.squareup.picasso.MemoryPolicy
import com.squareup.picasso.NetworkPolicy
import com.squareup.picasso.Picasso
import com.squareup.picasso.Transformation

class FrameImageView: ConstraintLayout {

    private val ivImgFrame: ImageView
    val ivImgSrc: ImageView
    private val displayConfig:DisplayConfig

    private var overlayViewData: OverlayViewData? = null

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        displayConfig = DisplayConfig.getInstance(context)
        // Inflating with attachToRoot true makes both image views direct children of this layout,
        // which the findViewById calls and the LayoutParams cast in setSpacingForView depend on.
        LayoutInflater.from(context).inflate(R.layout.quote_view_framed_imageview, this, true)

        ivImgSrc = findViewById(R.id.ivImageSrc)
        ivImgFrame = findViewById(R.id.ivFrameImg)

    }

    fun setUp(
        viewData: OverlayViewData?,
        quoteData: QuoteData,
        loadImages: Boolean,
        targetWidth: Int,
        transformImageToWidth: Boolean = false,
        isBGImage:Boolean = false
    ) {
        this.overlayViewData = viewData

        ivImgSrc.setPadding(0, 0, 0, 0)
        ivImgFrame.setPadding(0, 0, 0, 0)
        setScaleType(ivImgSrc, viewData?.scaleType)

        // A background loads its image here, once, preferring the edited bgImageData URL.
        if (loadImages)
            displayImage(
                    if(isBGImage)getBGImagePath( quoteData)
                    else viewData?.imgURL,
                    targetWidth,
                    transformImageToWidth,
            )

        val bgColor = viewData?.bgColor

        // A background takes bgImageData's drawable only when bgImage is empty; a bgImage starting
        // with "#" is parsed as a color with Color.BLACK passed as the fallback, and any other
        // bgImage leaves the background unchanged here.
        if(isBGImage) {
            if (quoteData.bgImage.isNullOrEmpty()) {
                setBackgroundImage(quoteData.bgImageData?.backgroundImage, ivImgSrc)
            }else{
                if(quoteData.bgImage?.startsWith("#") == true){
                    val color = StringsHelper.toColor(quoteData.bgImage, Color.BLACK)
                    setBackgroundColor(color, ivImgSrc)

                }
            }
            // A non-null bgPath resource replaces the image displayImage set in the source view.
            quoteData.bgPath?.let {
                ivImgSrc.setImageResource(it)
            }
        }
        else{
            setBackgroundImage(viewData?.backgroundImage, ivImgSrc)
        }
        // Runs after the branches above, so a non-null bgColor overrides any drawable or "#" color
        // just set on the source view.
        setBackgroundColor(bgColor, ivImgSrc)
        displayFrame(viewData?.frameData)
    }

    /**
     * Uses bgImageData's imgURL when bgImageData exists and that URL is non-empty, else falls back
     * to bgImage.
     */
    private fun getBGImagePath( quoteData: QuoteData): String? {
        quoteData.bgImageData?.apply {
            return if(this.imgURL.isNullOrEmpty()) quoteData.bgImage else this.imgURL

        }

        return quoteData.bgImage
    }

    /**
     * A null frameData passes a null frame image and empty Rects, so both views get zero margins.
     */
    fun displayFrame(frameData: QuoteFrameData?){
        setBackgroundImage(frameData?.frameImg, ivImgFrame)
        setSpacingForView(ivImgSrc, frameData?.rectImageSpacing ?: Rect())
        setSpacingForView(ivImgFrame, frameData?.rectFrameSpacing ?: Rect())

    }

    /**
     * Each Rect side goes through getDensityValue and is truncated to whole pixels before becoming
     * a margin.
     */
    private fun setSpacingForView(view:View, rectSpaceSrcImg: Rect) {
        val left = displayConfig.getDensityValue(rectSpaceSrcImg.left).toInt()
        val top= displayConfig.getDensityValue(rectSpaceSrcImg.top).toInt()
        val right = displayConfig.getDensityValue(rectSpaceSrcImg.right).toInt()
        val bottom = displayConfig.getDensityValue(rectSpaceSrcImg.bottom).toInt()

        val layoutParams = view.layoutParams
        val params = layoutParams as LayoutParams

        params.leftMargin = left
        params.topMargin = top
        params.rightMargin = right
        params.bottomMargin = bottom
        view.layoutParams = params
    }

    private fun setBackgroundImage(bgImg: String?, view: View){
        view.background = AppImageUtils.getDrawableImage(context,bgImg)

    }

    private fun setBackgroundColor(color: Int?, view: View) {
        color?.apply {
            view.setBackgroundColor(this)
        }
    }

    /**
     * A null or empty name falls back to CENTER_INSIDE; a name missing from MAP_SCALE_TYPE keeps
     * the view's current scale type.
     */
    private fun setScaleType(iv: ImageView, scaleType: String?) {
        if (scaleType.isNullOrEmpty()) {
            iv.scaleType = ImageView.ScaleType.CENTER_INSIDE
            return
        }
        Constants.IMG_SCALE_TYPE.MAP_SCALE_TYPE[scaleType]?.run {
            iv.scaleType = this
        }

    }

    fun getGifDrawable(){
        ivImgSrc.drawable?.run {
            if (this is Animatable){

            }
        }
    }

    fun displayImage(strURL: String?, targetWidth: Int, transformToWidth: Boolean = false) {

        // Strings starting with "res_" become a bundled drawable, set at once without Glide or
        // Picasso.
        if (strURL?.startsWith("res_") == true) {
            val drawable = AppImageUtils.getDrawableImage(context, strURL)

            ivImgSrc.setImageDrawable(drawable)
            return
        }

        // GIF detection reads the original string, before the GIF prefix is removed and the path
        // formatted.
        val isGif = FileUtils.isGif(strURL)
        val finalUrl = FileUtils.removeGifPrefixIfExists(strURL).run {
            FileUtils.getFormattedImagePath(ivImgSrc.context.applicationContext, this)
        }

        if (finalUrl.isNullOrEmpty()) {
            ivImgSrc.setImageBitmap(null)
            return
        }

        if (isGif) {
            // GIFs are loaded with Glide
            Glide.with(ivImgSrc)
                .asGif()
                .load(finalUrl)
                .into(ivImgSrc)
            return
        }

        val reqCreator = AppImageUtils.getPicassoReqCreator(finalUrl, false)

        //first try offline mode, if failed then load from server
        if (finalUrl.startsWith("http", true)) {
            reqCreator.networkPolicy(NetworkPolicy.OFFLINE)
        }

        if (transformToWidth) {
            reqCreator.transform(
                ImageTransformation.getTransformation(this.ivImgSrc, targetWidth)
            )
        }

        // Paths starting with "file_" bypass Picasso's memory cache, so each load reads the file
        // again.
        if (strURL!!.startsWith("file_"))
            reqCreator.memoryPolicy(MemoryPolicy.NO_CACHE)


        reqCreator.into(ivImgSrc, object : Callback{

            override fun onSuccess() {

            }

            // The retry builds a new request with the default network policy and reapplies only
            // the width transform.
            override fun onError(e: Exception?) {
                Logger.e("FrameImageView","Image load failed offline, trying download $finalUrl")
                val newRequest = Picasso.get().load(finalUrl)

                if (transformToWidth) {
                    newRequest.transform(
                        ImageTransformation.getTransformation(this@FrameImageView.ivImgSrc, targetWidth)
                    )
                }
                newRequest.into(this@FrameImageView.ivImgSrc)
            }

        })
    }

    /**
     * Truncates the scaled value: 25 percent of 410 is 102.5, returned as 102.
     */
    private fun getAbsoluteValue(percent: Int, target: Int): Int {
        val perFraction: Float = percent / 100.0f
        return (perFraction * target).toInt()
    }

    companion object{
        const val NO_IMAGE_RES = "res_img_qt_edit_no_image"
    }

    object ImageTransformation {
        /**
         * Keeps the aspect ratio at targetWidth: an 800 by 600 source with targetWidth 400 has
         * factor 0.75 and becomes 400 by 300; narrower sources are enlarged.
         */
        fun getTransformation(imageView: ImageView, targetWidth: Int): Transformation {
            return (object : Transformation {
                override fun transform(source: Bitmap): Bitmap {
                    val width = targetWidth
                    val factor = source.height.toDouble() / source.width.toDouble()
                    val height = (width * factor).toInt()
                    val newBitmap = Bitmap.createScaledBitmap(
                            source,
                            width,
                            height,
                            false
                    )
                    // Picasso's Transformation contract requires recycling the source when a
                    // different bitmap is returned; createScaledBitmap may return the source
                    // itself, which must stay usable.
                    if (newBitmap != source) {
                        source.recycle()
                    }
                    return newBitmap
                }

                // The key includes targetWidth, so Picasso's cache keeps results made for
                // different widths apart.
                override fun key(): String {
                    return "transformation desiredWidth=$targetWidth"
                }
            })

        }
    }


}
