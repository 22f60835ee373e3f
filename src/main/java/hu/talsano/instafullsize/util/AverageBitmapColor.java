package hu.talsano.instafullsize.util;

import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * The average colour of a photo, used for the backdrop behind the gallery.
 */
public class AverageBitmapColor {

    /**
     * Returns the opaque mean of all pixels' red, green and blue.
     */
    public static int computeColorFromBitmap(Bitmap bitmap) {
        // Sums are long because adding 255 per pixel over more than about 8.4 million pixels would
        // overflow an int.
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        long r = 0, g = 0, b = 0;
        for (int p : pixels) {
            r += Color.red(p);
            g += Color.green(p);
            b += Color.blue(p);
        }
        // A bitmap with no pixels divides by 1 and comes out opaque black.
        int count = Math.max(1, pixels.length);
        return Color.rgb((int) (r / count), (int) (g / count), (int) (b / count));
    }
}
