/*
 * Holds a frame image and two spacing strings, and turns those strings into Rect objects for the
 * image and frame insets. formatVariables rebuilds the rects from the stored strings after
 * deserialization. The public updateFrameData replaces all three values and then rebuilds the
 * rects, so the rects always match the stored strings.
 */
package com.cyterix.appbase.data

import android.graphics.Rect

import com.google.gson.annotations.SerializedName

class QuoteFrameData(

    @SerializedName("frame_img") var frameImg: String?,
    @SerializedName("frame_img_src_spacing") private var _imgSrcSpacing: String?,
    @SerializedName("frame_spacing")  private var _frameSpacing: String?,

): IQuoteBase {
     /**
      * Recreated on each update, so keep no long-lived reference to it.
      */
     var rectImageSpacing = Rect()
     var rectFrameSpacing = Rect()

     /**
      * Must run after deserialization; until then both rects stay empty.
      */
     override fun formatVariables() {
         updateFrameData(_imgSrcSpacing, _frameSpacing)
     }

     /**
      * Stores the new values before rebuilding, so a later formatVariables gives the same rects.
      */
     fun updateFrameData(_frameImg: String?, imgSpacingValue: String?, frameSpacingValue: String?) {
         frameImg = _frameImg
         _imgSrcSpacing = imgSpacingValue
         _frameSpacing =  frameSpacingValue
         updateFrameData(imgSpacingValue, frameSpacingValue)
     }

     private fun updateFrameData(imgSpacingValue: String?, frameSpacingValue: String?) {

         // Fresh rects mean a null or empty string yields all zeros rather than keeping old
         // insets.
         rectImageSpacing = Rect()
         rectFrameSpacing = Rect()

//              Setting the image rectangles
         if(!imgSpacingValue.isNullOrEmpty()) {
             rectImageSpacing.left = getValueForIndex(imgSpacingValue, 0)
             rectImageSpacing.top = getValueForIndex(imgSpacingValue, 1)
             rectImageSpacing.right = getValueForIndex(imgSpacingValue, 2)
             rectImageSpacing.bottom = getValueForIndex(imgSpacingValue, 3)
         }

//     Setting the frame rectangles
         if(!frameSpacingValue.isNullOrEmpty()){
             rectFrameSpacing.left = getValueForIndex(frameSpacingValue, 0)
             rectFrameSpacing.top = getValueForIndex(frameSpacingValue, 1)
             rectFrameSpacing.right = getValueForIndex(frameSpacingValue, 2)
             rectFrameSpacing.bottom = getValueForIndex(frameSpacingValue, 3)
         }
     }

     /**
      * Passes the index, 0 and a comma separator; indexes 0 to 3 fill left, top, right and bottom.
      */
     private fun getValueForIndex(fullStr:String, index:Int) : Int{
         return IQuoteBase.getPropertyValueInt(fullStr,index,0,",")
     }
}
