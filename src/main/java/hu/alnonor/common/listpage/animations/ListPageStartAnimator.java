/*
 * Plays the opening animation of the list page once setFromCutPage and setMainLayout have been
 * called. The view croppedimage gets the shared small bitmap, is shown and scaled about its centre
 * to half the parent's width. When that scaling ends, the image is hidden and eight pieces,
 * croppedimage2 to croppedimage9, are moved so that their top-left corners meet where the scaled
 * image's corner was. Each piece is started a step later than the one before, and only the end of
 * the last piece started calls the optional end listener.
 */
package hu.alnonor.common.listpage.animations;

import android.view.View;
import android.widget.ImageView;

import hu.alnonor.common.BitmapHolder;
import hu.alnonor.common.R;
import hu.alnonor.common.cutpage.AnimationEndListener;
import hu.alnonor.common.cutpage.ImageViewAnimator;

public class ListPageStartAnimator {
	/**
	 * When true, the scaling starts from the full parent width instead of the image's own size.
	 */
	private boolean fromCutPage = false;
	private View mainLayout;
	private AnimationEndListener animationEndListener;

	public void startPageAnimation() {
		if (mainLayout != null) {
			setPreAnimatePage();
		}
	}

	public void setupLayoutView() {

	}

	private void setPreAnimatePage() {
		final ImageView imageView = (ImageView) mainLayout.findViewById(R.id.croppedimage);
		imageView.setImageBitmap(BitmapHolder.getSmallBitmap());
		imageView.setVisibility(View.VISIBLE);
		animateAnimImage(imageView);
	}

	private void animateAnimImage(final ImageView animImage) {
		ImageViewAnimator animator = new ImageViewAnimator(animImage);
		final int imageWidth = animImage.getWidth();
		// With parent width 800 and image width 200, a cut-page start goes from scale 4 to 2;
		// otherwise it goes from 1 to 2, since the target is always half the parent width.
		if (fromCutPage) {
			float scale = ((View) animImage.getParent()).getWidth()
					/ (float) imageWidth;
			float toScale = ((View) animImage.getParent()).getWidth() / 2f
					/ imageWidth;
			animator.initCenteredScaleAnimation(scale, toScale);
		} else {
			float toScale = ((View) animImage.getParent()).getWidth() / 2f
					/ imageWidth;
			animator.initCenteredScaleAnimation(1f, toScale);
		}

		animator.startAnimation(new AnimationEndListener() {
			@Override
			public void onAnimationEnd() {
				float parentWidth = ((View) animImage.getParent()).getWidth();
				// The image centre minus a quarter of the parent width gives the left edge of the
				// half-width scaled image, e.g. left 100, width 200, parent 800 gives 100 + 100 -
				// 200 = 0.
				float destinationX = animImage.getLeft() + imageWidth / 2f
						- parentWidth / 4f;
				// The height is taken as a half-width square as well, so the y target also uses
				// parentWidth / 4.
				float destinationY = animImage.getTop()
						+ animImage.getHeight() / 2f - parentWidth / 4f;
				animImage.setVisibility(View.INVISIBLE);
				startSegmentationAnimations(destinationX, destinationY);
			}
		});
	}

	/**
	 * Each piece is moved by the distance from its own left and top to the destination, so all
	 * corners end on the same point whatever their layout place.
	 */
	protected void startSegmentationAnimations(float destinationX,
			float destinationY) {
		final int timeOffset = 50;
		final float immediate = 0;
		ImageView croppedimg2 = (ImageView) mainLayout
				.findViewById(R.id.croppedimage2);
		startImageAnimation(new ImageViewAnimator(croppedimg2, immediate,
				immediate, destinationX - croppedimg2.getLeft(), destinationY
						- croppedimg2.getTop()));
		ImageView croppedimg3 = (ImageView) mainLayout
				.findViewById(R.id.croppedimage3);
		startImageAnimation(new ImageViewAnimator(croppedimg3, immediate,
				immediate, destinationX - croppedimg3.getLeft(), destinationY
						- croppedimg3.getTop(), timeOffset));
		ImageView croppedimg4 = (ImageView) mainLayout
				.findViewById(R.id.croppedimage4);
		startImageAnimation(new ImageViewAnimator(croppedimg4, immediate,
				immediate, destinationX - croppedimg4.getLeft(), destinationY
						- croppedimg4.getTop(), timeOffset * 2));
		ImageView croppedimg5 = (ImageView) mainLayout
				.findViewById(R.id.croppedimage5);
		startImageAnimation(new ImageViewAnimator(croppedimg5, immediate,
				immediate, destinationX - croppedimg5.getLeft(), destinationY
						- croppedimg5.getTop(), timeOffset * 3));
		ImageView croppedimg6 = (ImageView) mainLayout
				.findViewById(R.id.croppedimage6);
		startImageAnimation(new ImageViewAnimator(croppedimg6, immediate,
				immediate, destinationX - croppedimg6.getLeft(), destinationY
						- croppedimg6.getTop(), timeOffset * 4));
		ImageView croppedimg7 = (ImageView) mainLayout
				.findViewById(R.id.croppedimage7);
		startImageAnimation(new ImageViewAnimator(croppedimg7, immediate,
				immediate, destinationX - croppedimg7.getLeft(), destinationY
						- croppedimg7.getTop(), timeOffset * 5));
		ImageView croppedimg8 = (ImageView) mainLayout
				.findViewById(R.id.croppedimage8);
		startImageAnimation(new ImageViewAnimator(croppedimg8, immediate,
				immediate, destinationX - croppedimg8.getLeft(), destinationY
						- croppedimg8.getTop(), timeOffset * 6));
		ImageView croppedimg9 = (ImageView) mainLayout
				.findViewById(R.id.croppedimage9);
		// Only this piece is flagged, so the end listener is called once, when its animation ends.
		startImageAnimation(new ImageViewAnimator(croppedimg9, immediate,
				immediate, destinationX - croppedimg9.getLeft(), destinationY
						- croppedimg9.getTop(), timeOffset * 7), true);
	}

	protected void startImageAnimation(final ImageViewAnimator imageHolder) {
		startImageAnimation(imageHolder, false);
	}

	protected void startImageAnimation(final ImageViewAnimator imageHolder,
			final boolean isLastImageAnimation) {
		// init is called before every start, for each of the eight pieces.
		imageHolder.init();
		imageHolder.startAnimation(new AnimationEndListener() {

			@Override
			public void onAnimationEnd() {
				// Ends of unflagged pieces, or any end with no listener set, are ignored.
				if (isLastImageAnimation && animationEndListener != null) {
					animationEndListener.onAnimationEnd();
				}
			}
		});
	}

	public void setFromCutPage(boolean fromCutPage) {
		this.fromCutPage = fromCutPage;
	}

	public void setMainLayout(View mainLayout) {
		this.mainLayout = mainLayout;
	}

	protected View getMainLayout() {
		return mainLayout;
	}

	public void setAnimationEndListener(AnimationEndListener animationEndListener) {
		this.animationEndListener = animationEndListener;
	}

}
