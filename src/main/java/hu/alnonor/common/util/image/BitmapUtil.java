/*
 * Loads bitmaps from resources, files and content URIs at a bounded size, and crops them. Each
 * sampled decode first reads only the bounds of the image. It then picks a power-of-two sample
 * size from them with calculateInSampleSize and decodes for real. The max-size loaders finish with
 * scaleToMaxSize, which shrinks the result so its longer side fits exactly.
 */
package hu.alnonor.common.util.image;

import android.content.ContentResolver;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decoding and cropping helpers. Sampled decodes use power-of-two sample sizes that never make the
 * result smaller than the size asked for.
 */
public class BitmapUtil {

    /**
     * For example, a 400 x 300 bitmap gives a side of 300 and offsets of 50 and 0, keeping the
     * middle 300 x 300.
     */
    public static Bitmap cropCenterSquare(Bitmap bitmap) {
        int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
        return Bitmap.createBitmap(bitmap, (bitmap.getWidth() - side) / 2, (bitmap.getHeight() - side) / 2, side, side);
    }

    public static Bitmap decodeSampledBitmapFromResource(Resources res, int resId, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first decode only fills outWidth and outHeight. The same options object then carries
        // the sample size into the second, real decode.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, resId, options);
        options.inSampleSize = calculateInSampleSize(options.outWidth, options.outHeight, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeResource(res, resId, options);
    }

    /**
     * Returns null for a null path or a file that is not an image.
     */
    public static Bitmap decodeSampledBitmapFromPath(String path, int reqWidth, int reqHeight) {
        if (path == null) {
            return null;
        }
        BitmapFactory.Options options = getBmpFactoryOptsWithJustDecodeBoundsForSize(path);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        options.inSampleSize = calculateInSampleSize(options.outWidth, options.outHeight, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * Decodes the file with its longer side at most maxSize, or returns null when it can't be
     * decoded.
     */
    public static Bitmap decodeFile(String path, BitmapFactory.Options options, int maxSize) {
        // The caller's options are reused, so any other settings they hold also apply to the real
        // decode.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        // Sampling alone only gets within a factor of two of the size. With maxSize 1000, a 4000 x
        // 3000 file is sampled by 4 to 1000 x 750, which needs no further scaling.
        options.inSampleSize = calculateInSampleSize(options.outWidth, options.outHeight, maxSize, maxSize, true);
        options.inJustDecodeBounds = false;
        return scaleToMaxSize(BitmapFactory.decodeFile(path, options), maxSize);
    }

    public static Bitmap getBitmapFromUri(Uri uri, BitmapFactory.Options options, ContentResolver resolver, int maxSize) throws IOException {
        BitmapFactory.Options bounds = getBmpFactoryOptsWithJustDecodeBoundsForSize(uri, resolver);
        // If the bounds could not be read, the sizes are not positive, the loop never doubles, and
        // the sample size stays 1.
        options.inSampleSize = calculateInSampleSize(bounds.outWidth, bounds.outHeight, maxSize, maxSize, true);
        options.inJustDecodeBounds = false;
        // A second stream is opened because the bounds pass closed its own. It is closed in
        // finally even when decoding throws.
        InputStream input = resolver.openInputStream(uri);
        try {
            Bitmap bitmap = BitmapFactory.decodeStream(input, null, options);
            if (bitmap == null) {
                throw new IOException("Not an image: " + uri);
            }
            return scaleToMaxSize(bitmap, maxSize);
        } finally {
            input.close();
        }
    }

    public static BitmapFactory.Options getBmpFactoryOptsWithJustDecodeBoundsForSize(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return options;
    }

    public static BitmapFactory.Options getBmpFactoryOptsWithJustDecodeBoundsForSize(Uri uri, ContentResolver resolver) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try {
            InputStream input = resolver.openInputStream(uri);
            try {
                BitmapFactory.decodeStream(input, null, options);
            } finally {
                input.close();
            }
        } catch (IOException e) {
            // An unreadable URI is only printed, and the options come back without sizes.
            e.printStackTrace();
        }
        return options;
    }

    private static int calculateInSampleSize(int width, int height, int reqWidth, int reqHeight) {
        return calculateInSampleSize(width, height, reqWidth, reqHeight, false);
    }

    /**
     * With longerSideOnly, only the longer side is kept at or above the asked size.
     */
    private static int calculateInSampleSize(int width, int height, int reqWidth, int reqHeight, boolean longerSideOnly) {
        if (longerSideOnly) {
            // Setting both sides to the longer one makes the loop test only that side against the
            // asked size.
            width = height = Math.max(width, height);
        }
        int inSampleSize = 1;
        if (reqWidth <= 0 || reqHeight <= 0) {
            return inSampleSize;
        }
        // The sample size doubles while the next halving still meets both asked sizes. For 4000 x
        // 3000 asked at 1000 x 1000 it stops at 2, because 3000 / 4 = 750 is too small.
        while (width / (inSampleSize * 2) >= reqWidth && height / (inSampleSize * 2) >= reqHeight) {
            inSampleSize *= 2;
        }
        return inSampleSize;
    }

    private static Bitmap scaleToMaxSize(Bitmap bitmap, int maxSize) {
        int longer = bitmap == null ? 0 : Math.max(bitmap.getWidth(), bitmap.getHeight());
        // A null bitmap gives a longer side of 0 and is returned as null. A maxSize of zero or
        // less turns scaling off.
        if (maxSize <= 0 || longer <= maxSize) {
            return bitmap;
        }
        // Both sides use the same factor and keep at least 1 pixel. For example, 1500 x 900 with
        // maxSize 1000 gives a scale of about 0.667 and a size of 1000 x 600.
        float scale = (float) maxSize / longer;
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
    }
}
