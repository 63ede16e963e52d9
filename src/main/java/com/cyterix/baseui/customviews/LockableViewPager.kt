/*
 * ViewPager whose paging gestures can be switched off: while swipeable is false both touch
 * handlers return false, so swipes neither scroll pages nor get intercepted from children.
 */
package com.cyterix.baseui.customviews

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.viewpager.widget.ViewPager

class LockableViewPager: ViewPager {
    private var swipeable = false
    constructor(context: Context) : super(context)
    /**
     * Only this XML-inflation constructor starts swipeable; the code-only constructor starts
     * locked.
     */
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        swipeable = true
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        return if (this.swipeable) {
            super.onTouchEvent(event)
        } else false
    }

    override fun onInterceptTouchEvent(event: MotionEvent): Boolean {
        return if (this.swipeable) {
            super.onInterceptTouchEvent(event)
        } else false
    }

    fun setSwipeable(swipeable: Boolean) {
        this.swipeable = swipeable
    }
}
