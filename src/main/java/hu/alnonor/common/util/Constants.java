/*
 * Keeps the screen size in static fields and derives from it every pixel size the other classes
 * use for images: effect-page, save, small, extra-small and thumbnail sizes. setScreenWidth should
 * run before any size method, because while the width is still 0 the derived sizes come out as 0.
 * The two calculate methods give the chosen size to the longer side of the original and scale the
 * other side through the original's ratio. The class also holds shared request codes, a preference
 * key and the count of effects shown across the screen.
 */
package hu.alnonor.common.util;

import android.content.Context;

import hu.alnonor.common.util.image.BitmapParams;

public abstract class Constants {
    public static final String TUTORIAL_SEEN_KEY = "TutorialSeen";
    public static int INSTAGRAM_REQUEST_CODE = 3210;
    public static int RATE_APP_REQUEST_CODE = 4040;

    public static int FACEBOOK_REQUEST_CODE = 5050;

    public static final String INSTA_PHOTO_URL = "kP3awhD21C";

    /**
     * Also used by ViewSizeHelper, where screen width divided by this gives the top margin.
     */
    public static final int EFFECTS_NUMBER_ON_SCREEN = 7;

    private static int IMAGE_SAVE_MAX_SIZE_IN_PX = 1080;
    private static int IMAGE_EFFECTPAGE_MAX_SIZE_IN_PX = 600;
    private static int IMAGE_MIN_SIZE_IN_PX = 250;

    public enum ImageSize {SAVESIZE, LARGE, SMALL, EXTRASMALL, THUMBNAIL, SMALLTHUMBNAIL, HALFWIDTH}

    /**
     * Zero until setScreenWidth is called; every derived size reads this field directly.
     */
    private static float screenWidth = 0f;

    private static float screenHeight = 0f;

    /**
     * Clamps the screen width to the 250 to 600 range, e.g. a 1080 width gives 600 and a 200 width
     * gives 250; while the width is still 0 the clamping is skipped and 0 is returned.
     */
    public static float getImageEffectPageSize() {
        float size = screenWidth;
        if (screenWidth > 0f) {
            if (size > IMAGE_EFFECTPAGE_MAX_SIZE_IN_PX) {
                size = IMAGE_EFFECTPAGE_MAX_SIZE_IN_PX;
            }
            if (size < IMAGE_MIN_SIZE_IN_PX) {
                size = IMAGE_MIN_SIZE_IN_PX;
            }
        }
        return size;
    }

    /**
     * The cap is one and a half screen widths, at most 1080, and the current size is kept when it
     * is not above the cap. For example, a 720 width gives a cap of 1080, so a current size of 800
     * stays 800, 1500 becomes 1080 and 200 is raised to 250. With width 0 the cap is 0 and is
     * returned unchanged.
     */
    public static float getImageSaveSize(float currentSize) {
        float newLength;
        float sizeToSave = screenWidth * 1.5f;
        if (sizeToSave > IMAGE_SAVE_MAX_SIZE_IN_PX) {
            newLength = IMAGE_SAVE_MAX_SIZE_IN_PX;
        } else {
            newLength = sizeToSave;
        }
        if (screenWidth > 0f) {
            if (!(currentSize > newLength)) {
                newLength = currentSize;
            }

            if (newLength < IMAGE_MIN_SIZE_IN_PX) {
                newLength = IMAGE_MIN_SIZE_IN_PX;
            }
        }
        return newLength;
    }

    /**
     * The save size is applied to the longer side, as in calculateWidthAndHeightForSize; e.g. a
     * 2000×1000 original at save size 1080 becomes 1080×540. Both sides are truncated to int.
     */
    public static BitmapParams calculateWidthAndHeightForSaveSize(BitmapParams originalParams, float originalSize) {
        BitmapParams calculatedParams = new BitmapParams();
        // Square originals take the else branch, so height gets the size.
        boolean originalBiggerIsWidth = originalParams.getWidth() > originalParams.getHeight();
        int newWidth;
        int newHeight;
        float sizeForBiggerOfNewWidthAndHeight = getImageSaveSize(originalSize);
        if (originalBiggerIsWidth) {
            newWidth = (int) sizeForBiggerOfNewWidthAndHeight;
            newHeight = (int) (newWidth * originalParams.getHeightPerWidthRatio());
        } else {
            newHeight = (int) sizeForBiggerOfNewWidthAndHeight;
            newWidth = (int) (newHeight * originalParams.getWidthPerHeightRatio());
        }
        calculatedParams.setWidth(newWidth);
        calculatedParams.setHeight(newHeight);
        return calculatedParams;
    }

    /**
     * The longer side gets the size for imageSize and the other side is that size times the
     * original's ratio, truncated to int; square originals give height the size.
     */
    public static BitmapParams calculateWidthAndHeightForSize(BitmapParams originalParams, ImageSize imageSize) {
        BitmapParams calculatedParams = new BitmapParams();
        boolean originalBiggerIsWidth = originalParams.getWidth() > originalParams.getHeight();
        int newWidth;
        int newHeight;
        int sizeForBiggerOfNewWidthAndHeight = getPixelSizeForImageSize(imageSize);
        if (originalBiggerIsWidth) {
            newWidth = sizeForBiggerOfNewWidthAndHeight;
            newHeight = (int) (newWidth * originalParams.getHeightPerWidthRatio());
        } else {
            newHeight = sizeForBiggerOfNewWidthAndHeight;
            newWidth = (int) (newHeight * originalParams.getWidthPerHeightRatio());
        }
        calculatedParams.setWidth(newWidth);
        calculatedParams.setHeight(newHeight);
        return calculatedParams;
    }

    /**
     * SAVESIZE has no case and falls to the small size.
     */
    private static int getPixelSizeForImageSize(ImageSize imageSize) {
        int newSize;
        switch (imageSize) {
            case LARGE:
                newSize = (int) getImageEffectPageSize();
                break;
            case SMALL:
                newSize = getSmallImageSize();
                break;
            case EXTRASMALL:
                newSize = getExtraSmallImageSize();
                break;
            case THUMBNAIL:
                newSize = getThumbnailSize();
                break;
            case SMALLTHUMBNAIL:
                newSize = getSmallThumbnailSize();
                break;
            case HALFWIDTH:
                // Half the screen width with no upper cap, truncated, so a 1081 width gives 540.
                newSize = (int) (screenWidth / 2);
                break;
            default:
                newSize = getSmallImageSize();
        }
        return newSize;
    }

    /**
     * Half the screen width, capped at 360, e.g. 1080 gives 360 and 600 gives 300.
     */
    public static int getSmallImageSize() {
        float calculatedSize = screenWidth / 2;
        if (calculatedSize > 360) {
            calculatedSize = 360;
        }
        return (int) calculatedSize;
    }

    /**
     * A seventh of the screen width, capped at 100, e.g. 1080 gives 100 (154.3 capped) and 630
     * gives 90.
     */
    public static int getExtraSmallImageSize() {
        float calculatedSize = screenWidth / 7;
        if (calculatedSize > 100) {
            calculatedSize = 100;
        }
        return (int) calculatedSize;
    }

    /**
     * The screen width itself, capped at 350.
     */
    public static int getThumbnailSize() {
        float calculatedSize = screenWidth;
        if (calculatedSize > 350) {
            calculatedSize = 350;
        }
        return (int) calculatedSize;
    }

    /**
     * Half the screen width, capped at 130, e.g. 1080 gives 130 and 200 gives 100.
     */
    public static int getSmallThumbnailSize() {
        float calculatedSize = screenWidth / 2;
        if (calculatedSize > 130) {
            calculatedSize = 130;
        }
        return (int) calculatedSize;
    }

    public static float maxWidth() {
        return screenWidth;
    }

    public static float getScreenWidth() {
        return screenWidth;
    }

    public static void setScreenWidth(float screenWidthParam) {
        screenWidth = screenWidthParam;
    }

    public static float getScreenHeight() {
        return screenHeight;
    }

    public static void setScreenHeight(float screenHeight) {
        Constants.screenHeight = screenHeight;
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }


}
