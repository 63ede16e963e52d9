/*
 * Image view that, when inflated from XML with attributes, reads the MTextView styleable set and
 * hands it to CustomViewUtils.setBackGroundSelector. In the layout editor preview it adds nothing.
 */
package com.cyterix.baseui.customviews;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.cyterix.baseui.R;

public class MImageView extends AppCompatImageView {

	private Context mContext;

	public MImageView(Context context) {
		this(context, null);
	}

	public MImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		init(attrs);
	}

	private void init(AttributeSet attrs) {
		if (isInEditMode() || attrs == null) {
			return;
		}
		final TypedArray array = mContext.getTheme()
				.obtainStyledAttributes(attrs, R.styleable.MTextView, 0, 0);
		CustomViewUtils.setBackGroundSelector(this, array);
		array.recycle();
	}

}
