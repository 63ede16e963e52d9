/*
 * Sets up the rotation slider from PositionData.rotation over the range -360 to 360. Each
 * user-driven value is forwarded as a float to onViewRotationChanged.
 */
package com.cyterix.appbase.ui.quote.toolsdetails

import android.view.ViewGroup
import com.google.android.material.slider.Slider
import com.cyterix.appbase.R
import com.cyterix.appbase.data.PositionData
import com.cyterix.common.logging.Logger

public object EditToolDetailViewRotationHandler {

    private const val ROTATION_START_ANGLE = -360F
    private const val ROTATION_END_ANGLE = 360F

    public fun setUpSlider(
        textSizeDetailsContainer: ViewGroup,
        positionData: PositionData,
        editToolsDetailsListHandler: EditToolsDetailsListHandler
    ) {
        val sliderRotationAmount: Slider =
            textSizeDetailsContainer.findViewById(R.id.seekBarRotationAmount)
        sliderRotationAmount.valueFrom = ROTATION_START_ANGLE
        sliderRotationAmount.valueTo = ROTATION_END_ANGLE
        // The stored rotation is not clamped, so it has to lie between -360 and 360 for the Slider
        // to accept it.
        sliderRotationAmount.value = positionData.rotation
        // Only user drags reach the handler, and a value such as 45.5 is passed on without
        // rounding.
        sliderRotationAmount.addOnChangeListener { _, value, fromUser ->
            if (fromUser) {
                Logger.d("rotation", "pro $value")
                editToolsDetailsListHandler.onViewRotationChanged(value)
            }
        }
    }
}
