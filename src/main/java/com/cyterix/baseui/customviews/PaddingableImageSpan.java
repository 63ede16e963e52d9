/*
 * Image span that reserves extra horizontal space around its drawable and can force the drawable's
 * size. getSize widens the span by the padding on both sides, and draw shifts the image right by
 * one padding. getDrawable applies a width or height only when it is positive.
 */
package com.cyterix.baseui.customviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

public class PaddingableImageSpan extends ImageSpan {

    private int mExtraPadding;
    private int mWidth;
    private int mHeight;

    public PaddingableImageSpan(Context context,int resourceId,  int extraPadding) {
        this(context, resourceId, extraPadding,-1,-1);
    }

    public PaddingableImageSpan(Context context, int resourceId, int extraPadding, int width, int height){
        super(context, resourceId);
        this.mExtraPadding = extraPadding;
        this.mWidth = width;
        this.mHeight = height;
    }

    @Override
    public Drawable getDrawable() {
        Drawable drawable = super.getDrawable();
        // -1 (the short constructor's value), zero or negative keeps the drawable's own bounds.
        // Only the right and bottom edges are overwritten, so a width of 40 sets right to 40
        // whatever left is.
        if(mHeight > 0 || mWidth > 0) {
            Rect existingRect = drawable.getBounds();
            if (mHeight > 0) {
                existingRect.bottom = mHeight;
            }
            if (mWidth > 0) {
                existingRect.right = mWidth;
            }
            drawable.setBounds(existingRect);
        }
        return drawable;
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fontMetricsInt) {
        // For example, a 40-pixel-wide drawable with padding 4 reserves 48 pixels: 4 on each side.
        return super.getSize(paint, text, start, end, fontMetricsInt) + (mExtraPadding * 2);
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint){
        // bottom is reduced by half the padding using integer division, so the image is drawn
        // higher; padding 5 raises it by 2.
        super.draw(canvas, text, start, end, x + mExtraPadding, top, y, bottom - mExtraPadding / 2, paint);
    }
}
