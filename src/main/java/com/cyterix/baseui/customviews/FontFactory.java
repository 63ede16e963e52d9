/*
 * Resolves a font, given by logical name or by path, into a Typeface and applies it to TextViews.
 * Loaded Typefaces are kept in a static map, so a font that loaded once is reused instead of read
 * again. A name goes through FONT_DETAILS to an asset path. getFontFromAssetPath then checks the
 * cache, tries the path as a file on disk and falls back to the app's assets. Downloaded fonts
 * belong in a fonts_qt folder under the app's internal files directory, which getFileForFont
 * resolves.
 */
package com.cyterix.baseui.customviews;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

import com.cyterix.common.logging.Logger;

import java.io.File;
import java.util.HashMap;

public class FontFactory {

    public static String FONT_PATH_FROM_FILE = "_file";
    /**
     * Keyed by the lowercased path, so "fonts/Comic.ttf" and "fonts/comic.ttf" share one entry.
     * Failed loads are not stored, so they are retried on the next call.
     */
    private static final HashMap<String,Typeface> mapFonts = new HashMap<>();
    private static String FONTS_DOWNLOAD_FOLDER_NAME = "fonts_qt";

    /**
     * An unknown or null name falls back to the Roboto regular asset, because the lookup returns
     * that path when no entry matches.
     */
    public static Typeface getFont(Context context, String strFontName) {

        String font_file_name = FONT_DETAILS.getFontPath(strFontName);
        return  getFontFromAssetPath(context, font_file_name);
    }

    private static Typeface getFontFromAssetPath(Context context, String fontFileLocation){
        Typeface typeface = mapFonts.get(fontFileLocation.toLowerCase());
        if(typeface == null){
            try {
                // The path is tried as a file first, so an absolute path to a downloaded font
                // works through the same method. It is read from assets only when no such file
                // exists.
                typeface = getFontFromFile(fontFileLocation);
                if(typeface == null) {
                    typeface = Typeface.createFromAsset(context.getAssets(), fontFileLocation);
                }
                if(typeface != null) mapFonts.put(fontFileLocation.toLowerCase(), typeface);
            } catch (Exception e) {
                Logger.e("FontFactory", "Get font failed : " + e.getMessage());
            }
        }
        return typeface;
    }

    /**
     * Loads the font from a file on disk if one exists at the given path; returns null otherwise.
     */
    private static Typeface getFontFromFile(String filePath){
        try {
            File file = new File(filePath);
            if(file.exists()){
                Logger.d("FontsProviderFact", "Font exists");
                return Typeface.createFromFile(file);
            }
        }catch (Exception exp){
            Logger.e("FontsProvider", "Error in font path :" + filePath);
        }
        return null;
    }

    public static void setFont(Context context, TextView textview, String strName) {

        if (strName == null) {
            strName = FONT_DETAILS.ROBOTO_REGULAR.getFontName();
        }

        Typeface fontType = getFont(context, strName);
        if (fontType != null) {
            textview.setTypeface(fontType);
        }
    }

    public static void setAssetsFontPath(Context context, TextView textview, String fontpath) {
        Typeface fontType = getFontFromAssetPath(context, fontpath);
        if (fontType != null) {
            textview.setTypeface(fontType);
        }
    }

    /**
     * Goes through getFontsFolder, so merely checking also creates the fonts folder when it is
     * missing.
     */
    public static boolean checkIfFontDownloaded(Context context, String fileName){
        return FontFactory.getFileForFont(context, fileName).exists();
    }

    public static File getFileForFont(Context context, String fileName){
        return new File(FontFactory.getFontsFolder(context), fileName);
    }

    private static File getFontsFolder(Context context) {
        File folder = new File(context.getFilesDir(), FONTS_DOWNLOAD_FOLDER_NAME);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        return folder;
    }

    /**
     * Maps each logical font name to its bundled asset path; names are matched ignoring case.
     */
    public enum FONT_DETAILS {

        CREDIT_CARD("credit", "fonts/kredit.ttf"),
        POIRET("poiret", "fonts/poiret.ttf"),
        IMPACT("impact", "fonts/impact.ttf"),
        AGENCY_BOLD("agency_bold", "fonts/agency_b.ttf"),
        AGENCY_REGULAR("agency_regular", "fonts/agency_r.ttf"),
        BAUHS_93("bauhs_93", "fonts/bauhs93.ttf"),
        BOINKLET_PLAIN("BoinkLET_Plain", "fonts/BoinkLETPlain.ttf"),
        CASTELLAR("castellar", "fonts/castellar.ttf"),
        COMIC("comic", "fonts/comic.ttf"),
        FORTE("forte", "fonts/forte.ttf"),
        GIGI("gigi", "fonts/gigi.ttf"),
        SHOWG("showg", "fonts/showg.ttf"),
        TWCENT_COND_R("twcent_cond_r", "fonts/twcent_cond_r.ttf"),
        ROBOTO_REGULAR("roboto_regular", "fonts/Roboto-Regular.ttf"),
        ROBOTO_LIGHT("roboto_light", "fonts/Roboto-Light.ttf"),
        ROBOTO_THING("roboto_thin", "fonts/Roboto-Thin.ttf"),
        ROBOTO_MEDIUM("roboto_medium", "fonts/Roboto-Medium.ttf"),
        ROBOTO_ITALIC("roboto_italic", "fonts/Roboto-Italic.ttf"),
        ROBOTO_BOLD("roboto_bold", "fonts/Roboto-Bold.ttf"),
        DIMBO_REGULAR("dimbo", "fonts/Dimbo_Regular.ttf"),
        DIMBO_ITALIC("dimbo_italic", "fonts/Dimbo_Italic.ttf");

        private String fontName;
        private String fontPath;

        FONT_DETAILS(String fontName, String fontPath) {
            this.fontName = fontName;
            this.fontPath = fontPath;
        }

        public String getFontName() {
            return this.fontName;
        }

        public String getFontPath() {
            return this.fontPath;
        }

        /**
         * Linear scan over all entries. For example, "ROBOTO_BOLD" matches "roboto_bold" and
         * returns "fonts/Roboto-Bold.ttf", while "arial" matches nothing and gets
         * "fonts/Roboto-Regular.ttf".
         */
        public static String getFontPath(String fontName) {
            for (FONT_DETAILS font : FONT_DETAILS.values()) {
                if (font.getFontName().equalsIgnoreCase(fontName)) return font.getFontPath();
            }
            return FONT_DETAILS.ROBOTO_REGULAR.fontPath;
        }
    }
}
