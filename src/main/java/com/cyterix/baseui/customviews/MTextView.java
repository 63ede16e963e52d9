package com.cyterix.baseui.customviews;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.cyterix.baseui.R;

/**
 * Text view whose typeface comes from FontFactory, by font name (XML attribute fontType or
 * setFontType) or by asset path; it also takes the MTextView background selector attributes.
 */
public class MTextView extends AppCompatTextView {

    public MTextView(Context context) {
        // Delegates so views made in code pass through init, which returns at once with no
        // attributes.
        this(context, null);
    }

    public MTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        // Layout preview and views without attributes keep the default typeface and background.
        if (isInEditMode() || attrs == null) {
            return;
        }
        final TypedArray array = getContext().getTheme()
                .obtainStyledAttributes(attrs, R.styleable.MTextView, 0, 0);
        String fontType = array.getString(R.styleable.MTextView_fontType);
        // Without fontType the typeface from the style stays.
        if (fontType != null) {
            setFontType(fontType);
        }
        CustomViewUtils.setBackGroundSelector(this, array);
        // Everything is read from the array before it is recycled; it must not be used afterwards.
        array.recycle();
    }

    /** Sets the typeface of a FontFactory.FONT_DETAILS font name. */
    public void setFontType(String fontName) {
        FontFactory.setFont(getContext(), this, fontName);
    }

    /** Sets the typeface from a font file path: a file on disk, else an asset. */
    public void setFontAssetPath(String fontPath) {
        FontFactory.setAssetsFontPath(getContext(), this, fontPath);
    }
}
