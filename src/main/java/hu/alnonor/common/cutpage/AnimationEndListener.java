/*
 * Callback that ImageViewAnimator calls when its animation finishes.
 */
package hu.alnonor.common.cutpage;

public interface AnimationEndListener {
	void onAnimationEnd();
}
