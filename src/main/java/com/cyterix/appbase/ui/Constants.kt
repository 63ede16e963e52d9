/*
 * Gathers the string keys, prefixes and lookup tables the UI code shares, most of them text values
 * that the nested maps turn into Android framework values: layout rule codes, view IDs, text
 * alignment, gradient orientation and image scale type. Lookups go through plain `HashMap`s, so a
 * name with no entry yields null and the caller must handle it. Only the `IMAGE_PATH` helpers
 * touch the system, building a per-package authority string and a fixed share file under the app's
 * cache directory.
 */
package com.cyterix.appbase.ui

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.widget.ImageView
import com.cyterix.appbase.R
import java.io.File

object Constants {



    const val KEY_QUOTE_IS_ID = "id_"

    /**
     * The separator is three characters long; because `|` means alternation in a regular
     * expression, splitting on it must use literal string matching, not a `Regex`.
     */
    const val KEY_QUOTE_IS_ID_CONTENT_SEPERATOR = "#|&"
    const val IMAGE_PREFIX_FILE = "file_"
    const val IMAGE_PREFIX_ASSETS = "assets_"
    const val IMAGE_PREFIX_RESOURCE = "res_"
    /**
     * The GIF and video prefixes include a colon, unlike the file, assets and resource prefixes,
     * so any prefix test has to match the full string including `:_`.
     */
    const val IMAGE_PREFIX_GIF = "gif:_"
    const val IMAGE_PREFIX_VIDEO = "video:_"

    const val REQ_CODE_WRITE_PERMISSION = 389

    const val TAGS_ALL = "all"


    const val QUOTES_FETCH_DELAY = 8640000

    const val QUOTES_LIBRARY_FETCH_DELAY = 1

    const val CHAPTER_ID_PARENT = "-1"

    //Notification key
    const val NOTIFICATION_EXTRA_Q_ID = "extra.q.id"
    const val NOTIFICATION_EXTRA_TAG_TO_OPEN = "extra.tag.open"

    /**
     * Stored as minutes after midnight: 11 * 60 = 660 here, and 9 * 60 = 540 for the quote
     * reminder below.
     */
    const val DAILY_TASK_DEFAULT_MINUTES = 11 * 60 //11.00AM
    const val QUOTE_DAILY_REMINDER_DEFAULT_MIN = 9 * 60 //09.00AM

    const val PACKAGE_NAME_WHATSAPP = "com.whatsapp"
    const val PACKAGE_NAME_INSTAGRAM = "com.instagram.android"


    const val BATCH_COUNT = 20

    const val LANGUAGE_ENGLISH = "english"
    const val LANGUAGE_TAMIL = "tamil"
    const val LANGUAGE_HINDI = "hindi"
    const val LANGUAGE_MALAYALAM = "malayalam"


    object POSITION {
        const val QUOTE_CHILD_VIEW_ALIGNER_SIZE_TARGET_SCREEN_TYPE = 1
        const val QUOTE_CHILD_VIEW_ALIGNER_SIZE_TARGET_QUOTE_VIEW_TYPE = 2

        const val REFERENCE_IDS_PARENT = "parent"
        const val RULE_NAME_TO_LEFT_OF = "toLeft"
        const val RULE_NAME_TO_RIGHT_OF = "toRight"
        const val RULE_NAME_TO_TOP_OF = "toTop"
        const val RULE_NAME_TO_BOTTOM_OF = "toBottom"
        /**
         * These are this table's own codes, not Android's `LayoutParams` values (where
         * MATCH_PARENT is -1 and WRAP_CONTENT is -2), so they have to be translated before being
         * given to a view.
         */
        const val MATCH_PARENT = 0
        const val WRAP_CONTENT = -1
        const val NO_RULES_IDENTIFIER = "-"


        /**
         * Maps each rule name to a code from 1 to 4; any other name, including
         * `NO_RULES_IDENTIFIER`, finds no entry and returns null.
         */
        val MAP_RULES = hashMapOf(
                Pair(RULE_NAME_TO_LEFT_OF, 1),
                Pair(RULE_NAME_TO_RIGHT_OF, 2),
                Pair(RULE_NAME_TO_TOP_OF, 3),
                Pair(RULE_NAME_TO_BOTTOM_OF, 4)
        )

        /**
         * Resolves names used in layout rules to view IDs, with "parent" resolving to
         * `R.id.photoContainer`. The IDs only point to real views when the inflated layout
         * contains all of them.
         */
        val MAP_REFERENCE_IDS = hashMapOf(
                Pair(REFERENCE_IDS_PARENT, R.id.photoContainer),
                Pair("bg_overlay", R.id.ivBGOverlay),
                Pair("bg_level1", R.id.ivBGLevel1),
                Pair("label", R.id.tvQuoteText),
                Pair("icon", R.id.ivQuoteIcon),
                Pair("title", R.id.tvQuoteTitle),
                Pair("top_overlay", R.id.ivTopOverlay)
        )

        const val TEXT_ALIGNMENT_LEFT = "left"
        const val TEXT_ALIGNMENT_CENTER = "center"
        const val TEXT_ALIGNMENT_RIGHT = "right"

        /**
         * "left" and "right" map to VIEW_START and VIEW_END, which follow layout direction, so in
         * a right-to-left locale "left" text is drawn on the right.
         */
        val MAP_TEXT_ALIGNMENT = hashMapOf(
                Pair(TEXT_ALIGNMENT_LEFT, View.TEXT_ALIGNMENT_VIEW_START),
                Pair(TEXT_ALIGNMENT_CENTER, View.TEXT_ALIGNMENT_CENTER),
                Pair(TEXT_ALIGNMENT_RIGHT, View.TEXT_ALIGNMENT_VIEW_END)
        )

    }

    /**
     * String keys and values naming animation types, timing, interpolators, position modes and
     * repeat settings. The nested objects use plain `val` rather than `const`, so Kotlin reads
     * them through getters.
     */
    object ANIMATION {
        object PROPERTIES {

            val KEY_FROM = "from"
            val KEY_TO = "to"
            val KEY_INTERPOLATOR = "interpolator"


        }

        object INTERPOLATOR {
            val KEY_INTERPOLATOR = "interpolator"
            val ACCELERATE = "accelerate"
            val ACCELERATE_DECELERATE = "accelerate_decelerate"
            val ANTICIPATE = "anticipate"
            val ANTICIPATE_OVERSHOOT = "anticipate_overshoot"
            val BOUNCE = "bounce"
            val DECELERATE = "decelerate"
            val OVERSHOOT = "overshoot"
            val LINEAR = "linear"

        }

        object POSITION {
            val ABSOLUTE = "absolute"
            val RELATIVE = "relative"
        }

        object REPEAT {

            val KEY_REPEAT_COUNT = "repeat_count"

            val KEY_REPEAT_MODE = "repeat_mode"
            val REPEAT_MODE_REVERSE = "reverse"
            val REPEAT_MODE_RESTART = "restart"


        }


        const val KEY_DURATION = "duration"
        const val KEY_DELAY = "delay"

        const val TYPE_ROTATE = "rotate"
        const val TYPE_TRANSLATION = "translate"
        const val TYPE_SCALE = "scale"
        const val TYPE_FADE = "fade"
        const val TYPE_WIPE = "wipe"
    }


    /**
     * Holds four of `GradientDrawable`'s eight orientations; any other name, such as "right_left",
     * looks up to null.
     */
    object GRADIENT {

        /*
        * Screen orientation
        *
        *  (0,0)       (withd,0)
        *        ------
        *        |    |
        *        ------
        * (0,height)   (withd,height)
        * */
        val MAP_ORIENTATION = hashMapOf(
                Pair("top_bottom", GradientDrawable.Orientation.TOP_BOTTOM),
                Pair("left_right", GradientDrawable.Orientation.LEFT_RIGHT),
                Pair("br_tl", GradientDrawable.Orientation.BR_TL),
                Pair("bl_tr", GradientDrawable.Orientation.BL_TR)


        )

    }

    object IMG_SCALE_TYPE {
        val CENTER_CROP = "centerCrop"
        val CENTER = "center"
        val FIX_XY = "fitXY"
        val FIX_START = "fitStart"
        val CENTER_INSIDE = "centerInside"

        /**
         * Keys are case-sensitive, so "fitxy" finds no entry while "fitXY" maps to FIT_XY.
         */
        val MAP_SCALE_TYPE = hashMapOf(
                Pair(CENTER_CROP, ImageView.ScaleType.CENTER_CROP),
                Pair(CENTER, ImageView.ScaleType.CENTER),
                Pair(FIX_XY, ImageView.ScaleType.FIT_XY),
                Pair(FIX_START, ImageView.ScaleType.FIT_START),
                Pair(CENTER_INSIDE, ImageView.ScaleType.CENTER_INSIDE)
        )
    }

    /**
     * Keys and values for custom image paths marked by the `_custom:` prefix; the visibility
     * values are the strings "true" and "false", not booleans.
     */
    object CUSTOM_IMAGE_PATH {
        const val IMAGE_PREFIX_CUSTOM_CONFIG = "_custom:"

        const val DEFAULT_TYPE_SRC = "src"

        const val KEY_URL = "url"

        const val KEY_DEFAULT = "default"


        const val KEY_CONFIG_KEY = "config_key"

        const val CONFIG_VAL_VISIBILITY_SHOW = "true"
        const val CONFIG_VAL_VISIBILITY_HIDE = "false"
    }


    /**
     * Each value names a combination of title, text, icon, overlay and background parts.
     */
    object NOTIFICATION_TYPE {
        val TITLE = "title"
        val TEXT = "text"
        val TITLE_TEXT = "title_text"
        val TITLE_BG = "title_bg"
        val TITLE_LEVEL_ONE_BG = "title_level_one_bg"
        val TEXT_BG = "text_bg"
        val TEXT_OVERLAY = "text_overlay"
        val OVERLAY_IMAGE = "overlay_image"
        val TITLE_ICON = "title_icon"
        val TEXT_ICON = "text_icon"
        val TITLE_ICON_BG = "title_icon_bg"
        val TEXT_ICON_BG = "text_icon_bg"
        val TITLE_TEXT_ICON_BG = "title_text_icon_bg"
        val TITLE_TEXT_ICON_IN_BG = "title_text_icon_in_bg"
        val TITLE_TEXT_OVERLAY_IN_BG = "title_text_overlay_in_bg"
        val TITLE_TEXT_ICON_IN_COLOR = "title_text_icon_in_color"
        val TITLE_TEXT_OVERLAY_IN_COLOR = "title_text_overlay_in_color"
        val MEDIA_VIDEO = "media_video"
    }

    object MimeType {
        const val IMAGE_JPG = "image/jpg"
        const val IMAGE_PNG = "image/png"
        const val IMAGE_GIF = "image/gif"
        const val VIDEO = "video/mp4"
    }

    object IMAGE_PATH {

        val IMAGES_FOLDER_NAME = "images"
        val SCREENSHOT_FILE_NAME = "quote_share_screenshot.png"
        val GIF_FILE_NAME = "quote_share_gif.gif"
        val VIDEO_FILE_NAME = "quote_share_video.mp4"

        /**
         * The authority depends on the package name, so for a package "a.b" this returns
         * "a.b.share.image".
         */
        fun getAuthority(context: Context): String {
            return context.packageName + ".share.image"
        }

        /**
         * `mkdirs()` returns false when the folder already exists, and that result is ignored. The
         * returned `File` is not created here. The same `fileName` always gives the same path, so
         * each new share file overwrites the previous one.
         */
        fun getShareFile(context: Context, fileName: String): File {
            val directory = File(context.cacheDir, IMAGES_FOLDER_NAME)
            directory.mkdirs()
            return File(directory, fileName)
        }
    }
}
