/*
 * Plays the closing animation of the list page: the grid is scrolled and faded out, and the shared
 * small bitmap then grows and moves from the list's top margin to where the gallery shows it.
 * endPageAnimation does nothing until setMainLayout has supplied a layout, which must contain the
 * views with ids gridlist and squareimage. The work runs as a chain of callbacks: a 300 ms delayed
 * task, the grid fade-out, then the scale and move of the image. When the move ends, the image is
 * hidden and the optional end listener is told.
 */
package hu.alnonor.common.listpage.animations;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.nineoldandroids.view.ViewHelper;

import hu.alnonor.common.BitmapHolder;
import hu.alnonor.common.R;
import hu.alnonor.common.cutpage.AnimationEndListener;
import hu.alnonor.common.cutpage.ImageViewAnimator;
import hu.alnonor.common.util.AnimateUtil;
import hu.alnonor.common.util.Constants;
import hu.alnonor.common.util.ViewSizeHelper;
import hu.alnonor.common.util.ViewUtil;
import hu.alnonor.common.util.image.BitmapParams;

public class ListPageEndAnimator {
	private final ViewSizeHelper viewSizeHelper;
	private View mainLayout;
	private AnimationEndListener animationEndListener;

	public ListPageEndAnimator(ViewSizeHelper viewSizeHelper) {
		this.viewSizeHelper = viewSizeHelper;
	}

	public void endPageAnimation() {
		if (mainLayout != null) {
			scrollToTop();
		}
	}

	@SuppressLint("NewApi")
	private void scrollToTop() {
		final GridView gridView = (GridView) mainLayout
				.findViewById(R.id.gridlist);
		// Scrolls toward the item already first on screen; the 300 ms delay below gives that
		// scroll time before the image is placed over the grid.
		gridView.smoothScrollToPosition(gridView.getFirstVisiblePosition());
		gridView.postDelayed(new Runnable() {
			@Override
			public void run() {
				final ImageView animImage = (ImageView) mainLayout
						.findViewById(R.id.squareimage);
				animImage.setImageBitmap(BitmapHolder.getSmallBitmap());

				// Width becomes half the ratio-sized width, so the heights read below are those of
				// the resized view.
				ViewUtil.resizeImageViewWidthToRatio(animImage, 0.5f);
				int listSizeTopMargin = viewSizeHelper.getListSizeTopMargin(
						mainLayout, animImage.getHeight(),
						animImage.getResources());

				// Places the image where the list content starts; the later move starts from this
				// same offset, so nothing jumps when the fade ends.
				ViewHelper.setTranslationY(animImage, listSizeTopMargin);

				AnimateUtil animutil = new AnimateUtil();
				animutil.fadeOut(gridView, new AnimationEndListener() {

					@Override
					public void onAnimationEnd() {
						animateImageView(animImage);
					}
				});

			}
		}, 300);

	}

	private void animateImageView(final ImageView animImage) {
		// Recomputed after the resize and fade, from the image height at this point.
		int listSizeTopMargin = viewSizeHelper.getListSizeTopMargin(mainLayout,
				animImage.getHeight(), animImage.getResources());
		Bitmap smallBitmap = BitmapHolder.getSmallBitmap();
		animImage.setImageBitmap(smallBitmap);
		ImageViewAnimator animator = new ImageViewAnimator(animImage);
		// The whole screen stands in for the parent, so the end point is the screen centre.
		float parentWidth = Constants.getScreenWidth();
		float screenHeight = Constants.getScreenHeight();
		BitmapParams bitmapParams = new BitmapParams();
		bitmapParams.setHeight(smallBitmap.getHeight());
		bitmapParams.setWidth(smallBitmap.getWidth());

		BitmapParams galleryBitmapParams = viewSizeHelper
				.computeViewParamsForGallery(mainLayout.getResources(),
						bitmapParams);
		float toScale;
		// A tall gallery image is matched by height, otherwise by width, e.g. gallery height 800
		// against an image height of 200 gives toScale 4.
		if (galleryBitmapParams.getHeightPerWidthRatio() > 1) {
			toScale = galleryBitmapParams.getHeight() / animImage.getHeight();
		} else {
			toScale = galleryBitmapParams.getWidth() / animImage.getWidth();
		}
		animator.initScaleAnimation(1, toScale);


		// initTranslation takes the end point first: the image moves from x 0 and the list top
		// margin, the same as the pre-animation translation, to the centred gallery position.
		animator.initTranslation(
				parentWidth / 2f - galleryBitmapParams.getWidth() / 2f, screenHeight
						/ 2f - galleryBitmapParams.getHeight() / 2f, 0,
				listSizeTopMargin);
		animator.startAnimation(new AnimationEndListener() {

			@Override
			public void onAnimationEnd() {
				// Hidden before the listener runs, so whatever the listener shows next is not
				// covered by the image.
				animImage.setVisibility(View.GONE);
				if (animationEndListener != null) {
					animationEndListener.onAnimationEnd();
				}
			}
		});
	}

	public void setMainLayout(View mainLayout) {
		this.mainLayout = mainLayout;
	}

	public void setAnimationEndListener(AnimationEndListener animationEndListener) {
		this.animationEndListener = animationEndListener;
	}

}
