package hu.alnonor.common.util.image;

import android.graphics.Bitmap;

import java.util.concurrent.Callable;

/**
 * Blurs a bitmap with three passes of a box blur, which comes close to a gaussian blur.
 */
public class ImageBlurer implements Callable<Bitmap> {

    private static final int DEFAULT_RADIUS = 12;
    /**
     * Three box passes come close to a gaussian blur.
     */
    private static final int PASSES = 3;

    private final Bitmap bitmap;

    public ImageBlurer(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    @Override
    public Bitmap call() {
        return fastblur(bitmap, DEFAULT_RADIUS);
    }

    /**
     * Returns a new, mutable bitmap of the same size; the source is left as it is.
     */
    public Bitmap fastblur(Bitmap source, int radius) {
        int width = source.getWidth();
        int height = source.getHeight();
        int[] pixels = new int[width * height];
        source.getPixels(pixels, 0, width, 0, 0, width, height);
        // A radius of zero or less copies the pixels without blurring.
        if (radius > 0) {
            int[] buffer = new int[pixels.length];
            for (int pass = 0; pass < PASSES; pass++) {
                // Blurs rows from pixels into buffer, then columns back into pixels, so each pass
                // ends with its result in pixels.
                boxBlur(pixels, buffer, height, width, 1, width, radius);
                boxBlur(buffer, pixels, width, height, width, 1, radius);
            }
        }
        Bitmap blurred = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        blurred.setPixels(pixels, 0, width, 0, 0, width, height);
        return blurred;
    }

    /**
     * Averages each pixel with radius neighbours on both sides along one direction, repeating the
     * edge pixels past the borders. step is the index distance between neighbours, lineStep the
     * distance between the starts of two lines.
     */
    private static void boxBlur(int[] in, int[] out, int lines, int length, int step, int lineStep, int radius) {
        int window = 2 * radius + 1;
        for (int line = 0; line < lines; line++) {
            int start = line * lineStep;
            int a = 0, r = 0, g = 0, b = 0;
            for (int k = -radius; k <= radius; k++) {
                int p = in[start + clamp(k, length) * step];
                // The unsigned shift keeps alpha in 0..255 instead of sign extending it.
                a += p >>> 24;
                r += (p >> 16) & 0xff;
                g += (p >> 8) & 0xff;
                b += p & 0xff;
            }
            for (int i = 0; i < length; i++) {
                // The sum is the window centred on i; integer division rounds each average down.
                // Sums stay under 256 times the window, far inside int range.
                out[start + i * step] = (a / window) << 24 | (r / window) << 16 | (g / window) << 8 | (b / window);
                // Sliding out i - radius and in i + radius + 1 turns the sum into the window for i
                // + 1.
                int leaving = in[start + clamp(i - radius, length) * step];
                int entering = in[start + clamp(i + radius + 1, length) * step];
                a += (entering >>> 24) - (leaving >>> 24);
                r += ((entering >> 16) & 0xff) - ((leaving >> 16) & 0xff);
                g += ((entering >> 8) & 0xff) - ((leaving >> 8) & 0xff);
                b += (entering & 0xff) - (leaving & 0xff);
            }
        }
    }

    private static int clamp(int index, int length) {
        return index < 0 ? 0 : (index >= length ? length - 1 : index);
    }
}
