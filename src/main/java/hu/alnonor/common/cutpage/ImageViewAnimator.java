/*
 * Builds and runs NineOldAndroids property animations that move and scale one view. Callers set
 * start and end offsets, then call one or more init methods, each of which appends animators to
 * the shared list. startAnimation then plays that whole list together, optionally after
 * startDelay, shows the view when it starts and reports start and end through the two listeners.
 * Nothing in this class empties the list, so each init call adds more animators on top of those
 * already queued.
 */
package hu.alnonor.common.cutpage;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.ViewHelper;

import hu.alnonor.common.BitmapHolder;

import java.util.LinkedList;

public class ImageViewAnimator {

	private View targetView;
	/**
	 * Offsets in pixels relative to the view's layout position, because they drive translationX
	 * and translationY.
	 */
	private float toX, toY, fromX, fromY;
	/**
	 * Milliseconds. When positive, the view is placed at its start offset during init, and the
	 * start is posted that much later.
	 */
	private long startDelay = 0;

	private TranslateAnimation transAnim;
	private ScaleAnimation scaleAnim;

	/**
	 * Queue filled by the init methods and played in parallel by startAnimation.
	 */
	LinkedList<Animator> animators = new LinkedList<Animator>();

	public interface AnimationStartListener {

		void onAnimationStart();

	}

	private AnimationStartListener animationStartListener;

	public ImageViewAnimator(View imageView) {
		this.targetView = imageView;
	}

	public ImageViewAnimator(View imageView, float toX, float toY, float fromX, float fromY) {
		this.targetView = imageView;
		this.toX = toX;
		this.toY = toY;
		this.fromX = fromX;
		this.fromY = fromY;
	}

	public ImageViewAnimator(View imageView, float toX, float toY, float fromX, float fromY, long startDelay) {
		this.targetView = imageView;
		this.toX = toX;
		this.toY = toY;
		this.fromX = fromX;
		this.fromY = fromY;
		this.startDelay = startDelay;
	}

	public void initTranslation(float toX, float toY, float fromX, float fromY) {
		this.toX = toX;
		this.toY = toY;
		this.fromX = fromX;
		this.fromY = fromY;
		initTranslateAnimation();
	}

	/**
	 * Queues the scale first and then the translation; both set the pivot to the top-left corner.
	 */
	public void init(float scaleFrom, float scaleTo) {
		initScaleAnimation(scaleFrom, scaleTo);
		initTranslateAnimation();
	}

	public void init() {
		// Shows the shared small bitmap in the view before it moves; this does nothing when the
		// target is not an ImageView.
		initImageView();
		initTranslateAnimation();

	}

	private void initImageView() {
		if (targetView instanceof ImageView) {
			((ImageView) targetView).setImageBitmap(BitmapHolder.getSmallBitmap());
		}
	}

	private void initTranslateAnimation() {

		// A top-left pivot keeps that corner fixed while scaling, so the translation values say
		// where that corner ends up.
		ViewHelper.setPivotX(targetView, 0);
		ViewHelper.setPivotY(targetView, 0);

		Animator transAnimX = ObjectAnimator.ofFloat(targetView, "translationX", fromX, toX).setDuration(250);
		Animator transAnimY = ObjectAnimator.ofFloat(targetView, "translationY", fromY, toY).setDuration(250);

		animators.add(transAnimX);
		animators.add(transAnimY);

		// With a delay, the view is shown at its start offset at once, so it does not sit at its
		// layout position until the posted start. Without a delay, the animator applies the start
		// values itself when it runs.
		if (startDelay > 0) {
			targetView.setVisibility(View.VISIBLE);
			ViewHelper.setTranslationX(targetView, fromX);
			ViewHelper.setTranslationY(targetView, fromY);
		}

	}

	// can be used for scale to 0-1, to make it invisible

	public void initCenteredScaleAnimation(float scaleFrom, float scaleTo) {
		// A centre pivot makes the view grow or shrink around its middle. Before layout, width and
		// height are 0, so the pivot falls on the top-left.
		ViewHelper.setPivotX(targetView, targetView.getWidth() / 2.0f);
		ViewHelper.setPivotY(targetView, targetView.getHeight() / 2.0f);

		Animator scaleAnimX = ObjectAnimator.ofFloat(targetView, "scaleX", scaleFrom, scaleTo).setDuration(250);
		Animator scaleAnimY = ObjectAnimator.ofFloat(targetView, "scaleY", scaleFrom, scaleTo).setDuration(250);

		animators.add(scaleAnimX);
		animators.add(scaleAnimY);
	}

	public void initScaleAnimation(float scaleFrom, float scaleTo) {
		ViewHelper.setPivotX(targetView, 0);
		ViewHelper.setPivotY(targetView, 0);

		// With the top-left pivot, scaling from 0.5 to 1 doubles the view's size to the right and
		// downward.
		Animator scaleAnimX = ObjectAnimator.ofFloat(targetView, "scaleX", scaleFrom, scaleTo).setDuration(250);
		Animator scaleAnimY = ObjectAnimator.ofFloat(targetView, "scaleY", scaleFrom, scaleTo).setDuration(250);

		animators.add(scaleAnimX);
		animators.add(scaleAnimY);
	}

	public void startAnimationOld(final AnimationEndListener animationEndListener) {
		AnimationSet animset = new AnimationSet(false);
		if (scaleAnim != null) {
			animset.addAnimation(scaleAnim);
		}
		if (transAnim != null) {
			animset.addAnimation(transAnim);
		}
		// 300 ms is applied to the whole set, in place of the 250 ms used by the property
		// animators.
		animset.setDuration(300);

		animset.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

				targetView.setVisibility(View.VISIBLE);
				if (animationStartListener != null) {
					animationStartListener.onAnimationStart();
				}
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				if (animationEndListener != null) {
					animationEndListener.onAnimationEnd();
				}

			}
		});

		targetView.startAnimation(animset);
	}

	public void startAnimation(final AnimationEndListener animationEndListener) {
		final AnimatorSet animset = new AnimatorSet();
		// Every queued animator lasts 250 ms, so the whole set finishes after 250 ms.
		animset.playTogether(animators);

		animset.addListener(new Animator.AnimatorListener() {

			@Override
			public void onAnimationStart(Animator animation) {
				// Made visible here, so a view hidden until now appears only when its motion
				// begins.
				targetView.setVisibility(View.VISIBLE);
				if (animationStartListener != null) {
					animationStartListener.onAnimationStart();
				}
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				if (animationEndListener != null) {
					animationEndListener.onAnimationEnd();
				}
			}

			// Nothing extra is done on cancel; the Animator contract still calls onAnimationEnd
			// after a cancel, so the end listener runs either way.
			@Override
			public void onAnimationCancel(Animator animation) {

			}
		});

		if (startDelay > 0) {
			// The delay is applied by posting to the view rather than through the AnimatorSet, so
			// the start listener and the visibility change also wait for it.
			targetView.postDelayed(new Runnable() {

				@Override
				public void run() {
					animset.start();
				}
			}, startDelay);
		} else {
			animset.start();
		}
	}

	public View getImageView() {
		return targetView;
	}

	public float getToX() {
		return toX;
	}

	public float getToY() {
		return toY;
	}

	public float getFromX() {
		return fromX;
	}

	public float getFromY() {
		return fromY;
	}

	public long getStartDelay() {
		return startDelay;
	}

	public void setImageView(ImageView imageView) {
		this.targetView = imageView;
	}

	/**
	 * Changing coordinates does not alter animators already queued; only later init calls use the
	 * new values.
	 */
	public void setToX(float toX) {
		this.toX = toX;
	}

	public void setToY(float toY) {
		this.toY = toY;
	}

	public void setFromX(float fromX) {
		this.fromX = fromX;
	}

	public void setFromY(float fromY) {
		this.fromY = fromY;
	}

	public void setStartDelay(long startDelay) {
		this.startDelay = startDelay;
	}

	public AnimationStartListener getAnimationStartListener() {
		return animationStartListener;
	}

	public void setAnimationStartListener(AnimationStartListener animationStartListener) {
		this.animationStartListener = animationStartListener;
	}
}
