/*
 * Computes on-screen sizes for the image views from the screen size kept in Constants. The height
 * reserved for other interface elements is twice the bottom button minimum height plus one effect
 * cell, i.e. screen width over seven; the large view gets the rest of the screen height. Images
 * are fitted into that area or, for the gallery, into a width reduced by the pager margins,
 * keeping the original's ratio.
 */
package hu.alnonor.common.util;

import android.content.res.Resources;
import android.view.View;

import hu.alnonor.common.R;
import hu.alnonor.common.util.image.BitmapParams;

public class ViewSizeHelper {



    /**
     * E.g. on a 1080×1920 screen with 100 px buttons, 1920 − (200 + 154.29) gives 1565 after
     * truncation.
     */
    public int getLargeViewHeight(Resources r) {
        return (int)(Constants.getScreenHeight() - heightOfOtherUiElements(r));
    }

    //fromBottomUnlockView + fromTopMargin
    protected float heightOfOtherUiElements(Resources r) {
        int fromBottomUnlockView = r.getDimensionPixelSize(R.dimen.bottom_buttons_minheight) * 2;
        float fromTopMargin = 1.0f * Constants.getScreenWidth() / Constants.EFFECTS_NUMBER_ON_SCREEN;
        return fromBottomUnlockView + fromTopMargin;
    }

    /**
     * True when a square of screen-width size still fits above the reserved elements.
     */
    public boolean isEnoughSpaceForLargeSquare(Resources r){
        return Constants.getScreenHeight() > Constants.getScreenWidth() + heightOfOtherUiElements(r);
    }

    /**
     * Ratios up to 1 first take the full screen width and shrink to maxHeight if too tall; taller
     * images first take maxHeight and shrink to the screen width if too wide. For a ratio of 2
     * with maxHeight 1565 and width 1080, width 782.5 fits, so the size is 782.5×1565.
     */
    public BitmapParams computeViewParams(Resources r, BitmapParams originalParams) {
        BitmapParams returnParams = new BitmapParams();
        float maxHeight = getLargeViewHeight(r);
        float maxWidth = Constants.getScreenWidth();

        if (originalParams.getHeightPerWidthRatio() <= 1) {
            returnParams.setHeight(Constants.getScreenWidth() * originalParams.getHeightPerWidthRatio());
            returnParams.setWidth(Constants.getScreenWidth());
            if (returnParams.getHeight() > maxHeight) {
                returnParams.setHeight(maxHeight);
                returnParams.setWidth(originalParams.getWidthPerHeightRatio() * maxHeight);
            }
        } else {
            returnParams.setHeight(maxHeight);
            returnParams.setWidth(originalParams.getWidthPerHeightRatio() * maxHeight);
            if (returnParams.getWidth() > maxWidth) {
                returnParams.setWidth(maxWidth);
                returnParams.setHeight(originalParams.getHeightPerWidthRatio() * maxWidth);
            }
        }
        return returnParams;
    }

    /**
     * Landscape images use the width minus both pager margins; portrait images use the full screen
     * width as their height, and shrink if they are then wider than maxWidth.
     */
    public BitmapParams computeViewParamsForGallery(Resources r, BitmapParams originalParams) {

        // With a 1080 width the pager margin is 90, so maxWidth is 900.
        BitmapParams returnParams = new BitmapParams();
        float maxHeight = Constants.getScreenWidth();
        float maxWidth = maxHeight - 2* ViewUtil.getPagerMargin();

        if (originalParams.getHeightPerWidthRatio() <= 1) {
            returnParams.setWidth(maxWidth);
            returnParams.setHeight(originalParams.getHeightPerWidthRatio() * maxWidth);
        } else {
            returnParams.setHeight(maxHeight);
            returnParams.setWidth(originalParams.getWidthPerHeightRatio() * maxHeight);
            if (returnParams.getWidth() > maxWidth) {
                returnParams.setWidth(maxWidth);
                returnParams.setHeight(originalParams.getHeightPerWidthRatio() * maxWidth);
            }
        }
        return returnParams;
    }

    public int getEffectSizeTopMargin(View mTopView, int bHeight, Resources r) {
        return 0;
    }

    public int getListSizeTopMargin(View mTopView, int bHeight, Resources r){
        return 0;
    }
}
