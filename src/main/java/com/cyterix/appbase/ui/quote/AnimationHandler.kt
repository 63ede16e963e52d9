/*
 * Plays property animations on one view as described by an AnimationData. Its types field holds
 * comma-separated names, and its properties are looked up under keys of the form "type_key".
 * animate() stops the animators left over from a different id, prepares alpha, pivot and start
 * values, then starts one group of animators for each type at the same time. The companion fields
 * are shared by all instances, so the last id passed to animate() counts as the current one. Each
 * started animator is recorded in arrCurrAnimator so that removeAnim() can stop it.
 */
package com.cyterix.appbase.ui.quote

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.AccelerateInterpolator
import android.view.animation.AnticipateInterpolator
import android.view.animation.AnticipateOvershootInterpolator
import android.view.animation.BounceInterpolator
import android.view.animation.DecelerateInterpolator
import android.view.animation.Interpolator
import android.view.animation.LinearInterpolator
import android.view.animation.OvershootInterpolator

import com.cyterix.appbase.data.AnimationData
import com.cyterix.appbase.ui.Constants
import com.cyterix.appbase.ui.Constants.ANIMATION
import com.cyterix.appbase.utils.StringsHelper

class AnimationHandler(private val view: View, private var animationData: AnimationData, private var id: String, private val targetWidth : Int, private val targetHeight : Int) {
    companion object {
        /**
         * Animator lists keyed by component id. animate() and removeAnim() use it only to stop and
         * remove the entry for prevID.
         */
        val mapAnimator = HashMap<String, ArrayList<Animator>>()
        /**
         * Id of the component most recently passed to animate(). It is shared by all instances.
         */
        var prevID: String = ""
        /**
         * Every animator and AnimatorSet started since the last removeAnim(), whatever its id.
         */
        private var arrCurrAnimator = ArrayList<Animator>()
        /**
         * Each recorded animator is cancelled and then ended. The map entry for prevID is dropped,
         * and the list is emptied so later calls start from nothing.
         */
        fun removeAnim() {
            arrCurrAnimator?.let { arrCurrList ->
                for (anim in arrCurrList) {
                    anim.cancel()
                    anim.end()
                }
                mapAnimator.remove(prevID)
            }
            arrCurrAnimator.clear()
        }
    }

    fun animate() {

        // With no types, the view is made fully opaque and nothing else changes, including prevID
        // and the pivot.
        if (animationData.types.isNullOrEmpty()) {
            view.alpha = 1f
            return
        }

        // Stop the animators left over from a different component
        if (id != prevID) {
            mapAnimator[prevID]?.also { arrAnimator ->
                for (anim in arrAnimator) {
                    anim.removeAllListeners()
                    anim.cancel()
                    anim.end()
                }
                mapAnimator.remove(prevID)
            }
        }

        prevID = id

        // The pivot values are fractions of the view's current size. For example, 0.5 on a
        // 200px-wide view puts pivotX at 100px. A view that has not been laid out yet has size 0,
        // so its pivot lands at 0.
        view.pivotX = view.width * animationData.pivotXVal
        view.pivotY = view.height * animationData.pivotYVal

        // "scale,fade" splits into ["scale","fade"]. Entries are not trimmed, so with " fade" the
        // fade check below and the match in animateType both fail.
        val arrAnimationType = animationData.types!!.split(",")

        // With a fade, the view is hidden before its animator starts, so it stays invisible during
        // any fade delay.
        if (!arrAnimationType.contains("fade")) {
            view.alpha = 1f
        } else {
            view.alpha = 0f
        }

        // Any older view Animation is cleared so it does not combine with the property animators
        // started below.
        view.animation?.cancel()
        view.let {
            it.clearAnimation()
            it.animation = null
        }


        // Types run at the same time, and each uses its own duration and delay. A type listed
        // twice starts twice.
        for (animType in arrAnimationType) {
            animateType(animType)
        }
    }



    private fun animateType(animationType: String) {
        // Names that do not match are ignored without error.
        when (animationType) {
            "scale" -> scaleAnimate()
            "fade" -> alphaAnimate()
            "rotate" -> rotateAnimate()
            "translate" -> transitionAnimate()
            "wipe" -> wipeAnimate()
        }
    }

    /**
     * From and to values are percentages of a span. With the relative type, the span is the view's
     * own size. Otherwise it is the target size minus the view size. For example, targetWidth
     * 1000, a view 200 wide, a non-relative xType, xFrom -100 and xTo 0 give a span of 800, so the
     * view moves from -800 to 0.
     */
    private fun transitionAnimate() {
        val yFrom = StringsHelper.toInt(getPropertyForType("yFrom", "translate"), 0)
        val xFrom = StringsHelper.toInt(getPropertyForType("xFrom", "translate"), 0)
        val xTo = StringsHelper.toInt(getPropertyForType("xTo", "translate"), 0)
        val yTo = StringsHelper.toInt(getPropertyForType("yTo", "translate"), 0)
        var yType = getPropertyForType("yType", "translate")
        if (yType.isNullOrEmpty()) yType =
            Constants.ANIMATION.POSITION.RELATIVE
        var xType = getPropertyForType("xType", "translate")
        if (xType.isNullOrEmpty()) xType =
            Constants.ANIMATION.POSITION.RELATIVE

        var fullPixelYVal = targetHeight - view.height
        var fullPixelXVal = targetWidth - view.width

        if (yType == Constants.ANIMATION.POSITION.RELATIVE) {
            fullPixelYVal = view.height
        }
        if (xType == Constants.ANIMATION.POSITION.RELATIVE) {
            fullPixelXVal = view.width
        }

        val absYFrom = getAbsoluteValue(yFrom, fullPixelYVal)
        val absXFrom = getAbsoluteValue(xFrom, fullPixelXVal)
        val absYTo = getAbsoluteValue(yTo, fullPixelYVal)
        val absXTo = getAbsoluteValue(xTo, fullPixelXVal)
        val interpolatorType = getPropertyForType(ANIMATION.INTERPOLATOR.KEY_INTERPOLATOR, "translate")
        // The start offset is set now, so the view stays at its start position during the delay.
        // The single-value animators below then run from this value to the end value.
        view.translationY = absYFrom
        view.translationX = absXFrom
        val duration = getDuration("translate").toLong()
        val delay = getDelay("translate").toLong()
        val animX: ObjectAnimator = ObjectAnimator.ofFloat(view, View.TRANSLATION_X, absXTo)
            .setDuration(duration)

        val animY: ObjectAnimator = ObjectAnimator.ofFloat(view, View.TRANSLATION_Y, absYTo)
            .setDuration(duration)

        animX.startDelay = delay;
        animY.startDelay = delay;

        setRepeatAnimation(animX, "translate")
        setRepeatAnimation(animY, "translate")

        // An interpolator set on the AnimatorSet is applied to both child animators, so X and Y
        // stay in step.
        val animSet = AnimatorSet()
        val interpolator = getInterpolator(interpolatorType)
        if (interpolator != null) {
            animSet.interpolator = interpolator
        }
        animSet.play(animX).with(animY)

        animSet.start()

        // The children and the set are all recorded so that removeAnim() can stop them.
        arrCurrAnimator.add(animX)
        arrCurrAnimator.add(animY)
        arrCurrAnimator.add(animSet)

    }

    /**
     * 25 percent of 400 gives 100f, and negative percentages give negative offsets.
     */
    private fun getAbsoluteValue(percentValue: Int, targetValue: Int): Float {
        return (percentValue.toDouble().div(100.toDouble()) * targetValue).toFloat();
    }

    private fun scaleAnimate() {
        // Missing scale values default to 1, which leaves the size unchanged. The scaling is about
        // the pivot set in animate().
        val xFrom = StringsHelper.toFloat(getPropertyForType("xFrom", "scale"), 1f)
        val yFrom = StringsHelper.toFloat(getPropertyForType("yFrom", "scale"), 1f)
        val xTo = StringsHelper.toFloat(getPropertyForType("xTo", "scale"), 1f)
        val yTo = StringsHelper.toFloat(getPropertyForType("yTo", "scale"), 1f)
        val interpolatorType = getPropertyForType(ANIMATION.INTERPOLATOR.KEY_INTERPOLATOR, "scale")

        view.scaleX = xFrom
        view.scaleY = yFrom
        val duration = getDuration("scale").toLong()
        val delay = getDelay("scale").toLong()

        val animX: ObjectAnimator = ObjectAnimator.ofFloat(view, "scaleX", xTo)
            .setDuration(duration)

        val animY: ObjectAnimator = ObjectAnimator.ofFloat(view, "scaleY", yTo)
            .setDuration(duration)

        animX.startDelay = delay;
        animY.startDelay = delay;

        setRepeatAnimation(animX, "scale")
        setRepeatAnimation(animY, "scale")

        val animSet = AnimatorSet()
        val interpolator = getInterpolator(interpolatorType)
        if (interpolator != null) {
            animSet.interpolator = interpolator
        }
        animSet.play(animX).with(animY)
        animSet.start()

        arrCurrAnimator.add(animX)
        arrCurrAnimator.add(animY)
        arrCurrAnimator.add(animSet)
    }

    private fun wipeAnimate() {

    }

    private fun rotateAnimate() {
        val from = StringsHelper.toFloat(getPropertyForType("from", "rotate"), 0f)
        // Without from or to, the view turns from 0 to 180 degrees. Both ends are given to
        // ofFloat, so no start value has to be set beforehand.
        val to = StringsHelper.toFloat(getPropertyForType("to", "rotate"), 180f)
        val duration = getDuration("rotate").toLong()
        val delay = getDelay("rotate").toLong()
        val interpolatorType: String? =
            getPropertyForType(ANIMATION.INTERPOLATOR.KEY_INTERPOLATOR, "rotate")
        val anim: ObjectAnimator = ObjectAnimator.ofFloat(view, "rotation", from, to)
            .setDuration(duration)
        anim.startDelay = delay;
        setRepeatAnimation(anim, "rotate")
        val interpolator = getInterpolator(interpolatorType)
        if (interpolator != null) {
            anim.interpolator = interpolator
        }
        anim.start()
        arrCurrAnimator.add(anim)
    }


    private fun alphaAnimate() {
        val duration = getDuration("fade")
        val delay = getDelay("fade")
        val interpolatorType =
            getPropertyForType(ANIMATION.INTERPOLATOR.KEY_INTERPOLATOR, "fade")

        // The defaults 0 to 1 match the alpha 0 that animate() sets when "fade" is listed.
        val from = StringsHelper.toFloat(getPropertyForType("from", "fade"), 0f)
        val to = StringsHelper.toFloat(getPropertyForType("to", "fade"), 1f)

        val anim = ObjectAnimator.ofFloat(view, View.ALPHA, from, to)
            .setDuration(duration.toLong())

        anim.startDelay = delay.toLong();

        val interpolator = getInterpolator(interpolatorType)
        if (interpolator != null) {
            anim.interpolator = interpolator
        }

        setRepeatAnimation(anim, "fade")

        anim.start()
        arrCurrAnimator.add(anim)
    }

    private fun getInterpolator(interpolatorType: String?): Interpolator? {
        // A null, empty or unknown name returns null, and the animator keeps the platform's
        // default interpolator.
        if (interpolatorType.isNullOrEmpty()) return null

        return when (interpolatorType) {
            ANIMATION.INTERPOLATOR.ACCELERATE -> AccelerateInterpolator()
            ANIMATION.INTERPOLATOR.ACCELERATE_DECELERATE -> AccelerateDecelerateInterpolator()
            ANIMATION.INTERPOLATOR.ANTICIPATE -> AnticipateInterpolator()
            ANIMATION.INTERPOLATOR.ANTICIPATE_OVERSHOOT -> AnticipateOvershootInterpolator()
            ANIMATION.INTERPOLATOR.BOUNCE -> BounceInterpolator()
            ANIMATION.INTERPOLATOR.OVERSHOOT -> OvershootInterpolator()
            ANIMATION.INTERPOLATOR.DECELERATE -> DecelerateInterpolator()
            ANIMATION.INTERPOLATOR.LINEAR -> LinearInterpolator()
            else -> null
        }
    }

    private fun setRepeatAnimation(animator: ObjectAnimator, animationType: String) {
        val repeatCount = getRepeatCount(animationType)
        val repeatMode = getRepeatMode(animationType)

        // The repeat count is applied only when the repeat mode is one of the two known values. A
        // count with no mode gives no repeats. For example, count 2 with reverse plays three times
        // in alternating directions, and -1 is ValueAnimator.INFINITE.
        when (repeatMode) {
            ANIMATION.REPEAT.REPEAT_MODE_RESTART -> {
                animator.repeatMode = ValueAnimator.RESTART
                animator.repeatCount = repeatCount
            }
            ANIMATION.REPEAT.REPEAT_MODE_REVERSE -> {
                animator.repeatMode = ValueAnimator.REVERSE
                animator.repeatCount = repeatCount
            }
        }
    }

    private fun getRepeatCount(animationType: String): Int {
        return StringsHelper.toInt(
            getPropertyForType(
                ANIMATION.REPEAT.KEY_REPEAT_COUNT,
                animationType
            ), 0
        )
    }

    private fun getRepeatMode(animationType: String): String? {
        return getPropertyForType(ANIMATION.REPEAT.KEY_REPEAT_MODE, animationType)
    }

    private fun getDuration(animationType: String): Int {
        // Durations and delays are in milliseconds. With no duration the value is 0, so the
        // property jumps straight to its end value.
        return StringsHelper.toInt(getPropertyForType("duration", animationType), 0)
    }

    private fun getDelay(animationType: String): Int {
        return StringsHelper.toInt(getPropertyForType("delay", animationType), 0)
    }

    private fun getPropertyForType(key: String, animationType: String): String? {
        // For example, type "translate" with key "xFrom" reads "translate_xFrom". The result is
        // null when that key is absent.
        return animationData.animationProperties["${animationType}_$key"]
    }
}
