/*
 * Bundles what one thumbnail load needs: the target view, held only weakly so a discarded view can
 * be collected, plus the image path, list position and an ImageHolder, all fixed at construction.
 */
package hu.alnonor.common.gallerybrowser.thumbnail;

import android.widget.ImageView;

import hu.alnonor.common.gallerybrowser.ImageHolder;

import java.lang.ref.WeakReference;

public class ThumbnailItem {
	private final WeakReference<ImageView> imageViewReference;
	private final String imagePath;
	private final int position;
	private final ImageHolder imageHolder;
	
	public ThumbnailItem(ImageView imageView, String imagePath, int position, ImageHolder imageHolder) {
		this.imageViewReference = new WeakReference<ImageView>(imageView);
		this.imagePath = imagePath;
		this.position = position;
		this.imageHolder = imageHolder;
	}

	/**
	 * @return the imagePath
	 */
	public String getImagePath() {
		return imagePath;
	}

	/**
	 * @return the imageViewReference
	 */
	public WeakReference<ImageView> getImageViewReference() {
		// get() on this reference returns null once the view has been collected, so callers must
		// check before using it.
		return imageViewReference;
	}

	/**
	 * @return the position
	 */
	public int getPosition() {
		return position;
	}
	
	public ImageHolder getImageHolder(){
		return imageHolder;
	}
}
