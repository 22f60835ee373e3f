/*
 * Static helpers that set view layout params from the screen width kept in Constants. Most sizes
 * are screen width times ratio plus addBeforeMul, which is added after the multiplication and then
 * truncated to int. The image helpers take their aspect ratio from the bitmap returned by
 * BitmapHolder.getSmallBitmap, so that bitmap must be set before they run. The pager margin is a
 * fixed share of the screen width.
 */
package hu.alnonor.common.util;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import hu.alnonor.common.BitmapHolder;

public class ViewUtil {
    /**
     * Sets both sides to the screen width.
     */
    public static void resizeViewToScreenWidthSquare(View view) {
        resizeViewToScreenWidthSquare(view, 1.f);
    }
    public static void resizeViewToScreenWidthSquare(View view, float ratio) {
        resizeViewToScreenWidthSquare(view,ratio,0f);
    }
    /**
     * Both sides get the same size, e.g. width 1080, ratio 0.5 and addBeforeMul 10 give 550×550.
     * The params are cast by the parent type, and a view under any other parent is left unchanged.
     */
    public static void resizeViewToScreenWidthSquare(View view, float ratio, float addBeforeMul){
        if (view.getParent() instanceof RelativeLayout) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
            params.height = (int)(Constants.getScreenWidth() * ratio + addBeforeMul);
            params.width = (int)(Constants.getScreenWidth() * ratio + addBeforeMul);
            view.setLayoutParams(params);
        } else if (view.getParent() instanceof LinearLayout) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
            params.height = (int)(Constants.getScreenWidth() * ratio + addBeforeMul);
            params.width = (int)(Constants.getScreenWidth() * ratio + addBeforeMul);
            view.setLayoutParams(params);
        } else if (view.getParent() instanceof FrameLayout) {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
            params.height = (int)(Constants.getScreenWidth() * ratio + addBeforeMul);
            params.width = (int)(Constants.getScreenWidth() * ratio + addBeforeMul);
            view.setLayoutParams(params);
        }
    }

    public static void resizeImageViewWidthToRatio(ImageView container, float ratio) {
        resizeImageViewWidthToRatio(container, ratio, 0f);
    }

    /**
     * Width is the computed size and height follows the held bitmap's ratio, e.g. width 1080,
     * ratio 0.5 and a 400×300 bitmap give 540×405.
     */
    public static void resizeImageViewWidthToRatio(ImageView container, float ratio, float addBeforeMul) {
        Bitmap bmp  = BitmapHolder.getSmallBitmap();
        float scaleratio = 1.0f * bmp.getHeight() / bmp.getWidth();
        ViewGroup.LayoutParams params = container.getLayoutParams();
        float imageSize = Constants.getScreenWidth() * ratio + addBeforeMul;
        params.height =  (int) (imageSize * scaleratio);
        params.width =  (int) imageSize;
        container.setLayoutParams(params);
    }

    public static void resizeImageViewToRatio(ImageView container, float ratio) {
        resizeImageViewToRatio(container, ratio, 0f);
    }

    /**
     * The longer side of the held bitmap gets the computed size. A 300×600 bitmap has ratio 2, so
     * with 540 the height is 540 and the width 270; square bitmaps take the else branch and get
     * equal sides.
     */
    public static void resizeImageViewToRatio(ImageView container, float ratio, float addBeforeMul) {
        Bitmap bmp  = BitmapHolder.getSmallBitmap();
        float scaleratio = 1.0f * bmp.getHeight() / bmp.getWidth();
        ViewGroup.LayoutParams params = container.getLayoutParams();
        if (scaleratio < 1) {
            float imageSize = Constants.getScreenWidth() * ratio + addBeforeMul;
            params.height =  (int) (imageSize * scaleratio);
            params.width =  (int) imageSize;
        } else {
            float imageSize = Constants.getScreenWidth() * ratio + addBeforeMul;
            params.width =  (int) (imageSize / scaleratio);
            params.height =  (int) imageSize;
        }
        container.setLayoutParams(params);
    }


    public static void resizeViewToSetHeightAsScreen(View view){
        resizeViewToSetHeightAsScreen(view, 1f);
    }


    public static void resizeViewToSetHeightAsScreen(View view, float ratio)  {
        resizeViewToSetHeightAsScreen(view, ratio, 0f);
    }

    /**
     * Only the height changes; it is set from the screen width, not the screen height.
     */
    public static void resizeViewToSetHeightAsScreen(View view, float ratio, float addBeforeMul){
        ViewGroup.LayoutParams params =   view.getLayoutParams();
        params.height = (int) (Constants.getScreenWidth()*ratio + addBeforeMul);
        view.setLayoutParams(params);
    }

    /**
     * The child's params must be RelativeLayout params, or the cast throws ClassCastException.
     */
    public static void setGalleryPagerMarginParams(View child) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) child.getLayoutParams();
        float pagerMargin = getPagerMargin();
        params.rightMargin = (int) pagerMargin;
        params.leftMargin = (int) pagerMargin;
        child.setLayoutParams(params);
    }

    /**
     * 30/360 of the screen width, e.g. 1080 gives 90; multiplying by a photo count of 1 does not
     * change it.
     */
    public static float getPagerMargin() {
        float numberOfPhotosOnScreen = 1.0f;
        return Constants.getScreenWidth()* numberOfPhotosOnScreen * 30f / 360f;
    }


    public static void setViewSquareSize(View view, int sizeInPixels){
        ViewGroup.LayoutParams params =   view.getLayoutParams();
        params.height = sizeInPixels;
        params.width = sizeInPixels;
        view.setLayoutParams(params);

    }

}
