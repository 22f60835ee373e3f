/*
 * Keeps three bitmaps in static fields so any class in the process can store and read them without
 * passing references. Each getter returns null until its setter runs. ImageViewAnimator reads the
 * small one, and the blurred-background activity reads the blurred one.
 */
package hu.alnonor.common;

import android.graphics.Bitmap;

public class BitmapHolder {

    /**
     * Static, so a stored bitmap stays referenced until it is replaced or set to null.
     */
    private static Bitmap smallBitmap;
    private static Bitmap extraSmallBitmap;
    private static Bitmap blurredBitmap;

    public static Bitmap getSmallBitmap() {
        return smallBitmap;
    }

    public static void setSmallBitmap(Bitmap smallBitmap) {
        BitmapHolder.smallBitmap = smallBitmap;
    }

    public static Bitmap getExtraSmallBitmap() {
        return extraSmallBitmap;
    }

    public static void setExtraSmallBitmap(Bitmap extraSmallBitmap) {
        BitmapHolder.extraSmallBitmap = extraSmallBitmap;
    }

    public static Bitmap getBlurredBitmap() {
        return blurredBitmap;
    }

    public static void setBlurredBitmap(Bitmap bitmap) {
        BitmapHolder.blurredBitmap = bitmap;
    }
}
