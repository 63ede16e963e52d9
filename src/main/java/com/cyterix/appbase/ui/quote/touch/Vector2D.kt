/*
 * Extends PointF with in-place normalisation and a signed angle between two vectors in degrees;
 * getAngle mutates both arguments.
 */
package com.cyterix.appbase.ui.quote.touch

import android.graphics.PointF
import kotlin.math.atan2
import kotlin.math.sqrt

class Vector2D : PointF {
    constructor() : super()
    constructor(x: Float, y: Float) : super(x, y)

    fun normalize() {
        val magnitude = sqrt((x * x + y * y).toDouble()).toFloat()
        x /= magnitude
        y /= magnitude
    }

    companion object {
        /**
         * Angle in degrees from vector1 to vector2; normalizes both vectors in place.
         */
        fun getAngle(vector1: Vector2D, vector2: Vector2D): Float {
            vector1.normalize()
            vector2.normalize()
            // The heading difference is not wrapped: vector1 at 170° and vector2 at -170° give
            // -340, not 20.
            return (atan2(vector2.y.toDouble(), vector2.x.toDouble()) - atan2(
                vector1.y.toDouble(),
                vector1.x.toDouble()
            )).times(180 / Math.PI).toFloat()
        }
    }
}
