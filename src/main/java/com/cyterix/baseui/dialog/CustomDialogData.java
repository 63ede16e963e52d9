package com.cyterix.baseui.dialog;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;

import androidx.annotation.DrawableRes;

/**
 * What a styled CustomDialog shows: a white card with the main image, title, summary and one
 * button per name, in the theme's text colour.
 */
public class CustomDialogData {

    private final CustomDialog.DIALOG_STYLE dialogStyle;
    @DrawableRes
    private final int mainImageRes;
    private final String title;
    private final String summary;
    /**
     * Held and returned as given, not copied; its order sets the position passed to onButtonClick.
     */
    private final String[] arrButtons;
    /**
     * These fields are fixed and no constructor sets them, so every dialog made from this class
     * has a white card.
     */
    private final int backgroundColor = Color.WHITE;
    /** 0 keeps the layout's text colour. */
    private final int textColor = 0;
    /**
     * Drawable and bitmap are always null here; the main image is given only as mainImageRes.
     */
    private final Drawable mainImageDrawable = null;
    private final Bitmap mainImageBitmap = null;

    public CustomDialogData(CustomDialog.DIALOG_STYLE dialogStyle, @DrawableRes int mainImageRes,
                            String title, String summary, String[] arrButtons) {
        this.dialogStyle = dialogStyle;
        this.mainImageRes = mainImageRes;
        this.title = title;
        this.summary = summary;
        this.arrButtons = arrButtons;
    }

    public CustomDialog.DIALOG_STYLE getDialogStyle() {
        return dialogStyle;
    }

    public int getMainImageRes() {
        return mainImageRes;
    }

    public String getTitle() {
        return title;
    }

    public String getSummary() {
        return summary;
    }

    public String[] getArrButtons() {
        return arrButtons;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public int getTextColor() {
        return textColor;
    }

    public Drawable getMainImageDrawable() {
        return mainImageDrawable;
    }

    public Bitmap getMainImageBitmap() {
        return mainImageBitmap;
    }
}
