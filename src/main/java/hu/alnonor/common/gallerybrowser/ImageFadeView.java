/*
 * Crossfades between two drawables by stacking two plain child views and fading the upper one out.
 * A new drawable goes into the back view, crossfade fades the front view to transparent over 300
 * ms, and at the end the back drawable is copied onto the front. init must run first; before it,
 * setNextDrawable and crossfade do nothing and the bitmap accessors would fail on the absent
 * views. The view also stores the ImageBlurTask currently allowed to update it.
 */
package hu.alnonor.common.gallerybrowser;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;

public class ImageFadeView extends FrameLayout {
    private View back;
    private View front;
    private ImageBlurTask imageBlurTask;

    public ImageFadeView(Context context) {
        super(context);
    }

    public ImageFadeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @SuppressLint("NewApi")
    public ImageFadeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Assumes both layers hold BitmapDrawable backgrounds; the recycled bitmaps must not be drawn
     * afterwards.
     */
    public void recycleBitmaps() {
    	((BitmapDrawable)front.getBackground()).getBitmap().recycle();
        ((BitmapDrawable)back.getBackground()).getBitmap().recycle();
    }
    
    public Bitmap getShownBitmap(){
    	return ((BitmapDrawable)front.getBackground()).getBitmap();
    }
    
    public void init(){
    	initView();
    	
    	// Added in this order so front is drawn above back.
    	addView(back);
    	addView(front);
    }
    
    public void init(Drawable first) {
    	initView();
    	
        setFirst(first);

        addView(back);
        addView(front);
    }

	private void initView() {
		// Clears children so a repeated init does not add the same views twice; existing views and
		// their backgrounds are reused.
		removeAllViews();
    	if(back == null)
    		back = new View(getContext());
        if (front == null)
        	front = new View(getContext());
	}

    private void setFirst(Drawable next) {
        setBackgroundToView(next, front);
    }

    @SuppressLint("NewApi")
	private void setBackgroundToView(Drawable next, View targetView) {
    	// setBackground exists from API 16; older versions fall back to setBackgroundDrawable.
    	if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
    		targetView.setBackground(next);
    	} else {
        	targetView.setBackgroundDrawable(next);
    	}
    }

    public void setNextDrawable(Drawable next) {
        if (front == null || back == null)
            return;
        setBackgroundToView(next, back);

    }

    public void crossfade() {
        if (front == null || back == null)
            return;

        Animation animDown = new AlphaAnimation(1.0f,0f);
        animDown.setDuration(300);
        animDown.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The animation does not fill after, so front returns to full opacity when it
                // ends; giving it the back drawable keeps the new image visible.
                Drawable temp = back.getBackground();
                setBackgroundToView(temp, front);
            }

        });
        if (front.getAnimation() != null)
            front.getAnimation().cancel();
        front.startAnimation(animDown);

    }
    
    public Drawable getBackDrawable(){
    	return back.getBackground();
    }

    public ImageBlurTask getImageBlurTask() {
        return imageBlurTask;
    }

    public void setImageBlurTask(ImageBlurTask imageBlurTask) {
        this.imageBlurTask = imageBlurTask;
    }
}
