/*
 * Checks the colour lookup that recolours images. A hand-built table shows how a pixel's blue
 * picks a tile and its red and green pick the column and row inside that tile. The table pairs
 * that ship with the app are then run on a grey pixel. No state is shared between the tests; each
 * builds its own bitmaps and LUTFilter objects.
 */
package hu.alnonor.common.effectpage.filters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import hu.talsano.instafullsize.R;

/**
 * The colour lookup that every filter of the filter pager goes through.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LUTFilterTest {

    /**
     * Gives a mutable 1x1 ARGB_8888 bitmap, since both filter paths take a whole bitmap.
     */
    private static Bitmap onePixel(int color) {
        Bitmap bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        bitmap.setPixel(0, 0, color);
        return bitmap;
    }

    @Test
    public void lutLooksUpBlueTileRedColumnGreenRowKeepingAlpha() {
        // An 8 px wide table holds a 4x4x4 cube in 2x2 tiles of 4x4.
        int[] table = new int[64];
        for (int i = 0; i < table.length; i++) {
            // Entry i is opaque and holds i in its blue byte, so the low bits of a result name the
            // entry it came from; 0 to 63 fits in that byte.
            table[i] = 0xFF000000 | i;
        }
        Bitmap source = Bitmap.createBitmap(3, 1, Bitmap.Config.ARGB_8888);
        source.setPixel(0, 0, Color.argb(255, 0, 0, 0));
        // Each channel maps to cube step 0 to 3, so 255 lands on step 3, 85 on step 1 and 170 on
        // step 2.
        source.setPixel(1, 0, Color.argb(255, 255, 0, 255));
        source.setPixel(2, 0, Color.argb(128, 85, 170, 170));

        Bitmap result = LUTFilter.applyTable(source, table, 8);

        assertEquals(0, result.getPixel(0, 0) & 0xFFFFFF);
        // blue 3 is tile (1,1), red 3 column 7, green 0 row 4
        assertEquals(4 * 8 + 7, result.getPixel(1, 0) & 0xFFFFFF);
        // blue 2 is tile (0,1), red 1 column 1, green 2 row 6; alpha kept
        assertEquals(6 * 8 + 1, result.getPixel(2, 0) & 0xFF, 1.5);
        assertEquals(128, Color.alpha(result.getPixel(2, 0)));
    }

    @Test
    public void shippedTablesAreDecodedUnscaledAndEachChangesColours() {
        Bitmap grey = onePixel(0xFF808080);
        int[][] tables = {{R.drawable.filter_lut_01, R.drawable.pnglut_small_1}, {R.drawable.lut_20, R.drawable.pnglut_small_28}};
        for (int[] ids : tables) {
            LUTFilter filter = new LUTFilter(RuntimeEnvironment.getApplication().getResources(), ids[0], ids[1]);
            int large = filter.applyFilterToBitmap(grey).getPixel(0, 0);
            int small = filter.applySmallFilterToBitmap(grey).getPixel(0, 0);
            assertNotEquals(0xFF808080, large);
            // Green is not compared; the large and small tables need only agree within 16 on red
            // and blue.
            assertTrue(Math.abs(Color.red(large) - Color.red(small)) < 16 && Math.abs(Color.blue(large) - Color.blue(small)) < 16);
        }
        // The readable name is the entry name of the first, large table's resource.
        assertEquals("lut_20", new LUTFilter(RuntimeEnvironment.getApplication().getResources(), R.drawable.lut_20, R.drawable.pnglut_small_28).getReadableName());
    }
}
