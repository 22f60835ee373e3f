/*
 * Works out the pixel side length for showing or saving a square image. getSquareImageSize clamps
 * the screen width to 400–850 and caps it by the library's save or effect-page size. decideSize
 * then caps that by the image's own size and raises the result back to at least 400.
 */
package hu.talsano.instafullsize.util;

import hu.alnonor.common.util.Constants;

public class IFSConstants {
    public static String PREFS_KEY = "InstaFullSizePrefs";

    private static int SQUAREIMAGE_MIN_SIZE_IN_PX = 400;
    private static int SQUAREIMAGE_MAX_SIZE_IN_PX = 850;

    public static float getSquareImageSize(boolean isSaving) {
        float finalSize;
        // A screen width of zero or less is treated as unknown, so the effect-page size is
        // returned without clamping.
        if (Constants.getScreenWidth() <= 0) {
            finalSize = Constants.getImageEffectPageSize();
        } else {
            if (Constants.getScreenWidth() > SQUAREIMAGE_MAX_SIZE_IN_PX) {
                finalSize = SQUAREIMAGE_MAX_SIZE_IN_PX;
            } else {
                finalSize = Constants.getScreenWidth();
            }
            if (finalSize < SQUAREIMAGE_MIN_SIZE_IN_PX) {
                finalSize = SQUAREIMAGE_MIN_SIZE_IN_PX;
            }
            float imageSaveSize;
            if (isSaving) {
                imageSaveSize = Constants.getImageSaveSize(finalSize);
            } else {
                imageSaveSize = Constants.getImageEffectPageSize();
            }
            // This cap is applied after the 400 floor, so the result here can fall below 400.
            if (finalSize > imageSaveSize) {
                finalSize = imageSaveSize;
            }
        }
        return finalSize;
    }

    public static float decideSize(boolean isSaving, int actualImageSize) {
        float squareImage = getSquareImageSize(isSaving);
        float returnSize;
        if (actualImageSize <= 0) {
            returnSize = squareImage;
        } else if (squareImage > actualImageSize) {
            returnSize = actualImageSize;
        } else {
            returnSize = squareImage;
        }
        // Example: a square size of 600 and an image of 300 give 300, which is raised here to 400.
        if (returnSize < SQUAREIMAGE_MIN_SIZE_IN_PX) {
            returnSize = SQUAREIMAGE_MIN_SIZE_IN_PX;
        }
        return returnSize;
    }
}
