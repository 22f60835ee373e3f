/*
 * Builds view animations that share one duration and starts them on the given view. Each public
 * method makes a fresh alpha or translate animation and passes it to start. start applies the
 * current duration, attaches the end listener when one is given, and then starts the animation. A
 * change to the duration affects only animations started afterwards, because the value is read
 * when each animation starts.
 */
package hu.alnonor.common.util;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import hu.alnonor.common.cutpage.AnimationEndListener;

/**
 * Fades and slides views. A listener, where given, is called when the animation ends.
 */
public class AnimateUtil {

    /**
     * Used for every animation until setDurationMillis changes it.
     */
    private long durationMillis = 300;

    public void fadeIn(View view) {
        // No listener is attached, so nothing is told when the fade ends.
        start(view, new AlphaAnimation(0f, 1f), null);
    }

    public void fadeOut(View view) {
        fadeOut(view, null);
    }

    public void fadeOut(View view, AnimationEndListener listener) {
        start(view, new AlphaAnimation(1f, 0f), listener);
    }

    /**
     * Moves the view up from below its own bottom into place.
     */
    public void slideUp(View view, AnimationEndListener listener) {
        // Offsets are fractions of the view's own size, so the y offset runs from one full height
        // below down to zero, whatever the view's height is.
        start(view, new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0f), listener);
    }

    /**
     * Moves the view down out of its place, by its own height.
     */
    public void slideDown(View view, AnimationEndListener listener) {
        // The y offset runs from zero to one full view height, so the view ends exactly one height
        // below its place.
        start(view, new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1f), listener);
    }

    public void setDurationMillis(long durationMillis) {
        this.durationMillis = durationMillis;
    }

    /**
     * The anonymous listener only forwards the end event; the start and repeat events are ignored.
     */
    private void start(View view, Animation animation, final AnimationEndListener listener) {
        animation.setDuration(durationMillis);
        if (listener != null) {
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    listener.onAnimationEnd();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
        }
        view.startAnimation(animation);
    }
}
