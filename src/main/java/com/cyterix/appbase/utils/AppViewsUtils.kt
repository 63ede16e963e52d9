/*
 * An extension for a Material Slider that sets its range and value in one call. It can attach two
 * optional listeners: one gets the final value when a drag ends, the other gets each change made
 * by the user.
 */
package com.cyterix.appbase.utils

import com.google.android.material.slider.Slider

object AppViewsUtils {

    fun Slider.initSlider(
        fromVal: Float,
        toVal: Float,
        selectedVal: Float,
        stopTrackTouch: ((newProgress: Float) -> Unit)? = null,
        progressChange: ((newProgress: Float) -> Unit)? = null
    ) {
        this.valueFrom = fromVal
        this.valueTo = toVal
        this.value = selectedVal
        stopTrackTouch?.let {
            this.addOnSliderTouchListener(object :
                Slider.OnSliderTouchListener {
                override fun onStartTrackingTouch(slider: Slider) {

                }

                override fun onStopTrackingTouch(slider: Slider) {
                    stopTrackTouch.invoke(slider.value)
                }
            })
        }
        progressChange?.let {
            // The fromUser check filters out programmatic changes, including the value set above.
            this.addOnChangeListener { _, value, fromUser ->  if (fromUser) progressChange(value) }
        }
    }

}
