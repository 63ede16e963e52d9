package com.cyterix.baseui.customviews;

import android.content.res.TypedArray;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;

import com.cyterix.baseui.R;

public class CustomViewUtils {

    /**
     * Gives the view a pressed/normal background from the MTextView styleable's bgPressedColor and
     * bgNormalColor; a view that sets neither keeps its background. An unset colour is transparent.
     */
    public static void setBackGroundSelector(View view, TypedArray typedArray) {
        boolean hasNormal = typedArray.hasValue(R.styleable.MTextView_bgNormalColor);
        boolean hasPressed = typedArray.hasValue(R.styleable.MTextView_bgPressedColor);
        // A view setting neither keeps the background from its layout or style.
        if (!hasNormal && !hasPressed) {
            return;
        }
        int normalColor = typedArray.getColor(R.styleable.MTextView_bgNormalColor, 0);
        // With only a normal colour, pressing shows the same colour; with only a pressed one,
        // normal is transparent.
        int pressedColor = typedArray.getColor(R.styleable.MTextView_bgPressedColor, normalColor);
        StateListDrawable selector = new StateListDrawable();
        selector.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(pressedColor));
        // The empty state set matches every state, so it must be added after the pressed state to
        // let pressed win.
        selector.addState(new int[]{}, new ColorDrawable(normalColor));
        view.setBackground(selector);
    }
}
