/*
 * Checks three image helpers on bitmaps the tests build themselves. BlockFilter averages pixel
 * blocks, ImageBlurer blurs, and BitmapUtil decodes files with a sample size, a bound on the
 * longer side or bounds only, and crops a centre square. Files for the decoding checks live in a
 * JUnit temporary folder. The png helper writes them as blank PNGs whose only meaning is their
 * width and height.
 */
package hu.alnonor.common.util.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import hu.talsano.instafullsize.background.BlockFilter;

/**
 * The image rules the backgrounds and the gallery rest on: pixelation, blur and sampled decoding.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageRulesTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * All pixels are zero; only the written file's size is read back.
     */
    private File png(int width, int height) throws IOException {
        File file = folder.newFile(width + "x" + height + ".png");
        try (OutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    @Test
    public void blockFilterAveragesEachBlockAndIgnoresBlockSizesBelowOne() {
        int[] pixels = {0xFF000000, 0xFF0000FF, 0xFFFF0000,
                0xFF000000, 0xFF0000FF, 0xFFFF0000};
        int[] untouched = pixels.clone();
        // A block size of 0 returns the very array it got, with its values unchanged.
        assertSame(pixels, new BlockFilter(0).filter(pixels, 3, 2));
        assertEquals(untouched[1], pixels[1]);

        int[] result = new BlockFilter(2).filter(pixels, 3, 2);
        // The 2x2 block over columns 0 and 1 holds two black and two blue pixels: blue (0 + 255 +
        // 0 + 255) / 4 = 127, or 0x7F, for each of its four pixels.
        assertEquals(0xFF00007F, result[0]);
        assertEquals(0xFF00007F, result[4]);
        // the last column is a narrower block of its own
        assertEquals(0xFFFF0000, result[2]);
        assertEquals(0xFFFF0000, result[5]);
    }

    @Test
    public void blurKeepsTheSizeReturnsAMutableCopyAndSpreadsColour() {
        Bitmap source = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        source.eraseColor(Color.BLACK);
        source.setPixel(20, 10, Color.WHITE);
        // The blur gets an immutable copy. A mutable result, and the copy keeping its white pixel,
        // show that the blur returns a new bitmap.
        Bitmap immutable = source.copy(Bitmap.Config.ARGB_8888, false);

        Bitmap blurred = new ImageBlurer(immutable).fastblur(immutable, 3);

        assertEquals(40, blurred.getWidth());
        assertEquals(20, blurred.getHeight());
        assertTrue(blurred.isMutable());
        assertEquals(Color.WHITE, immutable.getPixel(20, 10));
        assertTrue(Color.red(blurred.getPixel(20, 10)) < 255);
        // (22, 11) is two columns and one row from the white pixel, inside radius 3. (2, 2) is far
        // outside it and stays black.
        assertTrue(Color.red(blurred.getPixel(22, 11)) > 0);
        assertEquals(0, Color.red(blurred.getPixel(2, 2)));
        assertEquals(40, new ImageBlurer(immutable).call().getWidth());
    }

    @Test
    public void sampledDecodesNeverGoBelowTheAskedSizeAndRejectNonImages() throws IOException {
        File image = png(400, 200);
        // 400x200 is asked for at no less than 100x60. Halving once gives 200x100. Halving again
        // would give 100x50, and 50 is below 60, so the decode stops at half size.
        Bitmap sampled = BitmapUtil.decodeSampledBitmapFromPath(image.getPath(), 100, 60);
        assertEquals(200, sampled.getWidth());
        assertEquals(100, sampled.getHeight());
        // For 300x150 even one halving is too much, since 200 is under 300, so the full 400 px
        // width comes back.
        assertEquals(400, BitmapUtil.decodeSampledBitmapFromPath(image.getPath(), 300, 150).getWidth());
        assertNull(BitmapUtil.decodeSampledBitmapFromPath(null, 100, 100));

        File text = folder.newFile("notes.txt");
        // A file that is not an image gives null rather than a bitmap or an exception, on both
        // decode paths.
        assertNull(BitmapUtil.decodeSampledBitmapFromPath(text.getPath(), 100, 100));
        assertNull(BitmapUtil.decodeFile(text.getPath(), new BitmapFactory.Options(), 100));

        // The longer side is bounded to 150 and the 2:1 ratio is kept. A bound of 1000 does not
        // enlarge the 400 px image.
        Bitmap bounded = BitmapUtil.decodeFile(image.getPath(), new BitmapFactory.Options(), 150);
        assertEquals(150, bounded.getWidth());
        assertEquals(75, bounded.getHeight());
        assertEquals(400, BitmapUtil.decodeFile(image.getPath(), new BitmapFactory.Options(), 1000).getWidth());
        // A bounds-only decode fills outHeight without making a bitmap.
        assertEquals(200, BitmapUtil.getBmpFactoryOptsWithJustDecodeBoundsForSize(image.getPath()).outHeight);

        // The crop keeps a square the size of the shorter side, so a 30x10 bitmap gives 10x10.
        Bitmap square = BitmapUtil.cropCenterSquare(Bitmap.createBitmap(30, 10, Bitmap.Config.ARGB_8888));
        assertEquals(10, square.getWidth());
        assertEquals(10, square.getHeight());
    }
}
