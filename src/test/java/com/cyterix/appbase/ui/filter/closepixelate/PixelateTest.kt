package com.cyterix.appbase.ui.filter.closepixelate

import android.graphics.Bitmap
import android.graphics.Color
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PixelateTest {

    /** An 8x8 black bitmap with a coloured pixel at each cell centre of a 4-pixel grid. */
    private fun source(): Bitmap {
        // 8 by 8 with a 4-pixel grid gives four cells, each with its coloured pixel at the centre.
        val bmp = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)
        // A new ARGB_8888 bitmap starts transparent. Painting it black first keeps "nothing drawn"
        // (transparent) apart from "sampled a black pixel".
        for (x in 0 until 8) for (y in 0 until 8) bmp.setPixel(x, y, Color.BLACK)
        bmp.setPixel(2, 2, Color.RED)
        bmp.setPixel(6, 2, Color.GREEN)
        bmp.setPixel(2, 6, Color.BLUE)
        bmp.setPixel(6, 6, Color.WHITE)
        return bmp
    }

    @Test
    fun eachSquareCellTakesTheColourAtItsCentre() {
        // Resolution 4 puts cell centres at 2 and 6 on both axes; with no size each cell is 4 wide.
        val out = Pixelate.fromBitmap(source(), PixelateLayer.Builder(PixelateLayer.Shape.Square).setResolution(4f).build())
        // Every pixel of each 4x4 quarter is checked, so the cell has to fill its whole square and
        // not only its centre.
        for (x in 0 until 4) for (y in 0 until 4) {
            assertEquals(Color.RED, out.getPixel(x, y))
            assertEquals(Color.GREEN, out.getPixel(x + 4, y))
            assertEquals(Color.BLUE, out.getPixel(x, y + 4))
            assertEquals(Color.WHITE, out.getPixel(x + 4, y + 4))
        }
    }

    @Test
    fun aSmallerSizeLeavesGapsAndTheOffsetMovesTheGrid() {
        // Size 2 covers only 1..3 around the centre 2; pixel 0 stays empty.
        val small = Pixelate.fromBitmap(source(),
            PixelateLayer.Builder(PixelateLayer.Shape.Square).setResolution(4f).setSize(2f).build())
        assertEquals(Color.RED, small.getPixel(1, 1))
        assertEquals(Color.RED, small.getPixel(2, 2))
        assertEquals(Color.TRANSPARENT, small.getPixel(0, 0))
        // Pixel 3 is empty too, so the covered span is 1 inclusive to 3 exclusive.
        assertEquals(Color.TRANSPARENT, small.getPixel(3, 3))

        // An offset of 2 moves the centres to 0, 4 and 8, so no cell samples the red pixel (2, 2).
        val shifted = Pixelate.fromBitmap(source(),
            PixelateLayer.Builder(PixelateLayer.Shape.Square).setResolution(4f).setOffset(2f).build())
        // Black here, not transparent, means the shifted cells still cover the bitmap. They sample
        // black where red used to be.
        assertEquals(Color.BLACK, shifted.getPixel(2, 2))
        assertEquals(Color.BLACK, shifted.getPixel(5, 5))
    }
}
