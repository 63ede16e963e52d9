/*
 * Builds a pixelated image by sampling a source bitmap on a grid and painting each sample as a
 * square, circle or diamond. fromAsset, fromInputStream and fromBitmap decode the source and
 * allocate an ARGB_8888 target. The render overloads then fill in defaults in turn: the whole
 * source, the whole destination and a filtering paint. The Canvas overload does the drawing, and
 * each layer paints over the previous one with its own spacing, shape size, offset, alpha and
 * optional dominant-color sampling.
 */
package com.cyterix.appbase.ui.filter.closepixelate;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class Pixelate {
    private static final float SQRT2 = (float) Math.sqrt(2.0);

    public static Bitmap fromAsset(AssetManager assets, String filename, PixelateLayer... layers) throws IOException {
        InputStream input = assets.open(filename);
        return fromInputStream(input, layers);
    }

    public static Bitmap fromInputStream(InputStream input, PixelateLayer... layers) throws IOException {
        Bitmap sourceBmp = BitmapFactory.decodeStream(input);
        input.close();

        Bitmap bmp = fromBitmap(sourceBmp, layers);
        // The decoded source is only an intermediate here, so it is recycled; fromBitmap itself
        // leaves the caller's bitmap untouched.
        sourceBmp.recycle();
        return bmp;
    }

    public static Bitmap fromBitmap(Bitmap src, PixelateLayer... layers) {
        Bitmap bmp = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
        render(src, bmp, layers);
        return bmp;
    }

    public static void render(Bitmap src, Bitmap dst, PixelateLayer... layers) {
        render(src, null, dst, layers);
    }

    public static void render(Bitmap src, Rect srcRect, Bitmap dst, PixelateLayer... layers) {
        render(src, srcRect, dst, null, layers);
    }

    public static void render(Bitmap src, Rect srcRect, Bitmap dst, Rect dstRect, PixelateLayer... layers) {
        Paint canvasPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
        Canvas c = new Canvas(dst);
        // A null dstRect means the whole destination bitmap.
        if (dstRect == null)
            dstRect = new Rect(0, 0, dst.getWidth(), dst.getHeight());

        render(src, srcRect, c, dstRect, canvasPaint, layers);
    }

    public static void render(Bitmap src, Rect srcRect, Canvas c, Rect dstRect, Paint canvasPaint, PixelateLayer... layers) {
        // A null srcRect means the whole source; the offsets shift sampling into srcRect, while
        // drawing coordinates stay relative to it.
        int srcWidth = srcRect == null ? src.getWidth() : srcRect.width();
        int srcHeight = srcRect == null ? src.getHeight() : srcRect.height();
        int srcOffsetX = srcRect == null ? 0 : srcRect.left;
        int srcOffsetY = srcRect == null ? 0 : srcRect.top;

        float w = dstRect.width();
        float h = dstRect.height();

        // The clip, translate and scale let shapes be drawn in source-pixel units: a 100-wide
        // source drawn into a 200-wide dstRect gets scale 2, so a 30-unit square covers 60 pixels.
        // The matching restore leaves a shared canvas as it was.
        c.save();
        c.clipRect(dstRect);
        c.translate(dstRect.left, dstRect.top);
        c.scale(w / srcWidth, h / srcHeight);


        for (PixelateLayer prop : layers) {
            // Without an explicit size, shapes are as wide as the grid spacing and so touch edge
            // to edge; a smaller size leaves gaps.
            float size = prop.size == null ? prop.resolution : prop.size;

            // numColumns comes from the width and drives the x loop, while numRows comes from the
            // height and drives the y loop. For width 100 and resolution 30, (int)(100/30+1) = 4,
            // and the inclusive loop gives centres at -15, 15, 45, 75 and 105. With r=15 these
            // cover -30..120, past both edges.
            int numColumns = (int) (srcWidth / prop.resolution + 1);
            int numRows = (int) (srcHeight / prop.resolution + 1);

            float r = size / 2;
            // The diamond's half-side is size/(2*SQRT2), so after the 45 degree rotation its
            // corners lie size/2 from the centre, the same as the square: size 20 gives a
            // half-side of about 7.07 and a corner distance of 10.
            float innerRadius = size / SQRT2 / 2;

            for (int row = 0; row <= numRows; row++) {
                // Centres are one resolution step apart, starting half a step before the top edge
                // and shifted by the layer's offset.
                float centerY = (row - 0.5f) * prop.resolution + prop.offsetY;
                // Clamping makes cells that extend past the edge sample the nearest edge pixel: a
                // centre at -15 samples row 0, and one at 105 in a 100-high source samples row 99.
                float imageY = Math.max(Math.min(centerY, srcHeight - 1), 0) + srcOffsetY;

                for (int col = 0; col <= numColumns; col++) {
                    float centerX = (col - 0.5f) * prop.resolution + prop.offsetX;

                    float imageX = Math.max(Math.min(centerX, srcWidth - 1), 0) + srcOffsetX;
                    int srcColor = getPixelColor(src, (int) imageX, (int) imageY, prop);

                    canvasPaint.setColor(srcColor);
                    switch (prop.shape) {
                        case Square:
                            c.drawRect(centerX - r, centerY - r, centerX + r, centerY + r, canvasPaint);
                            break;
                        case Circle:
                            c.drawCircle(centerX, centerY, r, canvasPaint);
                            break;
                        case Diamond:
                            // The translate and rotate are local to this cell; restore returns the
                            // canvas to the grid transform before the next cell.
                            c.save();
                            c.translate(centerX, centerY);
                            c.rotate(45);
                            c.drawRect(-innerRadius, -innerRadius, innerRadius, innerRadius, canvasPaint);
                            c.restore();
                            break;
                    }
                }
            }
        }

        c.restore();
    }

    private static int getPixelColor(Bitmap bmp, int x, int y, PixelateLayer opts) {
        // x and y are full-bitmap coordinates, already offset into srcRect.
        int color = bmp.getPixel(x, y);
        if (opts.enableDominantColor) {
            // Pick the most frequent color in the surrounding area
            Map<Integer, Integer> mapColors = new HashMap<Integer, Integer>(100);
            // The window runs from resolution before to resolution after the sample, clipped to
            // the bitmap and exclusive at the far end: resolution 30 at x=45 scans columns 15 to
            // 74, so neighbouring windows overlap.
            for (int dx = (int) Math.max(0, x - opts.resolution); dx < Math.min(bmp.getWidth(), x + opts.resolution); dx++) {
                for (int dy = (int) Math.max(0, y - opts.resolution); dy < Math.min(bmp.getHeight(), y + opts.resolution); dy++) {
                    int pixel = bmp.getPixel(dx, dy);
                    int count = 0;
                    if (mapColors.containsKey(pixel)) {
                        count = mapColors.get(pixel);
                    }
                    count++;
                    mapColors.put(pixel, count);
                }
            }

            Integer dominantColor = null, dominantColorCount = null;
            for (Map.Entry<Integer, Integer> entry : mapColors.entrySet()) {
                // Only a strictly greater count replaces the current pick, so on a tie the colour
                // met first in HashMap iteration order wins.
                if (dominantColorCount == null || entry.getValue() > dominantColorCount) {
                    dominantColor = entry.getKey();
                    dominantColorCount = entry.getValue();
                }
            }
            color = dominantColor;
        }

        int rgb[] = new int[] {
                Color.red(color),
                Color.green(color),
                Color.blue(color),
        };
        // The layer alpha scales the pixel's own alpha, and the int cast truncates: alpha 0.5 on
        // an opaque pixel gives (int) 127.5 = 127.
        return Color.argb((int) (opts.alpha * Color.alpha(color)), rgb[0], rgb[1], rgb[2]);
    }
}
