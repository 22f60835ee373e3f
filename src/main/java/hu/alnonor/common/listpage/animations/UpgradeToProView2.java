/*
 * Shows the upgrade view when a list scroll comes to rest and hides it on other scroll state
 * changes. The view is only shown if cancelAndHide was never called and the BUYABLE feature is
 * still locked. The scroll listener from getScrollListener must be attached to the list for any of
 * this to happen.
 */
package hu.alnonor.common.listpage.animations;

import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;

import hu.alnonor.common.listpage.UnlockType;
import hu.alnonor.common.listpage.purchases.UnlockFeatureHandler;

public class UpgradeToProView2 {
	private final UnlockFeatureHandler unlockFeatureHandler;
	private final View fadeView;
	private boolean isCancelled = false;
	private final OnScrollListener scrollListener = new OnScrollListener() {
		// Held by this one listener instance, so the check sees the state that came before the
		// current change.
		int previousState = OnScrollListener.SCROLL_STATE_IDLE;

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if (scrollStopped(scrollState)) {
				fadeInUpgradeToProView();
			} else {
				fadeOutUpgradeToProView();
			}
			previousState = scrollState;
		}

		private boolean scrollStopped(int scrollState) {
			return (previousState == OnScrollListener.SCROLL_STATE_TOUCH_SCROLL || previousState == OnScrollListener.SCROLL_STATE_FLING)
					&& scrollState == OnScrollListener.SCROLL_STATE_IDLE;
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
		}

	};

	public UpgradeToProView2(View fadeView,
			UnlockFeatureHandler unlockFeatureHandler) {
		this.fadeView = fadeView;
		this.unlockFeatureHandler = unlockFeatureHandler;
		isCancelled = false;
	}

	public void fadeOutUpgradeToProView() {
		fadeView.setVisibility(View.INVISIBLE);
	}

	public void fadeInUpgradeToProView() {
		if (!isCancelled && !unlockFeatureHandler.isUnlocked(UnlockType.BUYABLE)) {
			fadeView.setVisibility(View.VISIBLE);
		}
	}

	public OnScrollListener getScrollListener() {
		return scrollListener;
	}

	public void cancelAndHide() {
		// Nothing resets this flag, so after this call fadeInUpgradeToProView never shows the view
		// again.
		isCancelled = true;
		fadeOutUpgradeToProView();
	}

	/**
	 * Reads the view's current visibility directly, since visibility changes here without
	 * animation.
	 */
	public boolean isTrulyVisible() {
		return fadeView.getVisibility() == View.VISIBLE;
	}

}
