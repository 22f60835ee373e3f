package hu.alnonor.common.listpage.animations;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;

import hu.alnonor.common.listpage.UnlockType;
import hu.alnonor.common.listpage.purchases.UnlockFeatureHandler;

/**
 * Fades the upgrade view out when scrolling starts and in one second after it stops, tracking
 * whether the fade-in actually completed.
 */
public class UpgradeToProViewOld {

	private final UnlockFeatureHandler unlockFeatureHandler;
	private final View fadeView;
	private boolean isFadingIn = false;
	private static final int ANIM_OFFSET = 1000;
	private boolean trulyVisible = false;
	private final OnScrollListener scrollListener = new OnScrollListener() {
		int previousState = OnScrollListener.SCROLL_STATE_IDLE;

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if (scrollStopped(scrollState)) {
				fadeInUpgradeToProView();
			} else if (scrollStarted(scrollState)) {
				fadeOutUpgradeToProView();
			}
			previousState = scrollState;
		}

		private boolean scrollStopped(int scrollState) {
			return (previousState == OnScrollListener.SCROLL_STATE_TOUCH_SCROLL || previousState == OnScrollListener.SCROLL_STATE_FLING)
					&& scrollState == OnScrollListener.SCROLL_STATE_IDLE;
		}

		private boolean scrollStarted(int scrollState) {
			// Only leaving idle counts as a start, so a change from touch scroll to fling does not
			// fade again.
			return previousState == OnScrollListener.SCROLL_STATE_IDLE
					&& scrollState != OnScrollListener.SCROLL_STATE_IDLE;
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
		}
	};

	public UpgradeToProViewOld(View fadeView,
			UnlockFeatureHandler unlockFeatureHandler) {
		this.fadeView = fadeView;
		this.unlockFeatureHandler = unlockFeatureHandler;
	}

	public void fadeOutUpgradeToProView() {
		trulyVisible = false;
		if ((fadeView.getVisibility() != View.GONE && fadeView.getVisibility() != View.INVISIBLE)
				&& !isFadingIn) {

			Animation animDown = new AlphaAnimation(1, 0f);
			animDown.setDuration(150);
			fadeView.startAnimation(animDown);
			// The animation still plays on the hidden view, which then stays hidden.
			fadeView.setVisibility(View.INVISIBLE);
		}
		// A fade-in still waiting on its start offset is cancelled here, and isFadingIn is cleared
		// for its delayed task, so it cannot make the view visible after the scroll resumed.
		if (isFadingIn && fadeView.getAnimation() != null) {
			fadeView.getAnimation().cancel();
		}
		isFadingIn = false;
	}

	public void fadeInUpgradeToProView() {
		if (!unlockFeatureHandler.isUnlocked(UnlockType.BUYABLE)) {
			isFadingIn = true;
			Animation animDown = new AlphaAnimation(0f, 1);
			animDown.setDuration(300);
			// The fade-in waits ANIM_OFFSET before starting, so the view stays hidden while the
			// list may still be settling.
			animDown.setStartOffset(ANIM_OFFSET);
			animDown.setAnimationListener(new AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {

					// Visibility is set only after the same offset, when the alpha actually begins
					// to rise, and clears isFadingIn then, unless a fade-out or hide came first.
					fadeView.postDelayed(new Runnable() {

						@Override
						public void run() {
							if (isFadingIn) {
								isFadingIn = false;
								fadeView.setVisibility(View.VISIBLE);
							}
						}
					}, ANIM_OFFSET);
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					// trulyVisible is set only when the fade-in completes; any fade-out clears it
					// first. A cancel while the start offset is still pending also ends the
					// animation, with isFadingIn still set.
					trulyVisible = !isFadingIn;
				}
			});
			fadeView.startAnimation(animDown);
		}
	}

	public OnScrollListener getScrollListener() {
		return scrollListener;
	}

	public void cancelAndHide() {
		if (fadeView.getAnimation() != null) {
			fadeView.getAnimation().cancel();
		}
		isFadingIn = false;
		// GONE rather than INVISIBLE also frees the space of the view in the layout.
		fadeView.setVisibility(View.GONE);
	}

	public boolean isTrulyVisible() {
		return trulyVisible;
	}

}
