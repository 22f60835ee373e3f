/*
 * Pairs an image path and its real pager position with the view that should show the decoded
 * image. The view is held weakly, so a pending load does not keep a destroyed page alive, and
 * readers must check get() for null.
 */
package hu.talsano.instafullsize.gallery;

import hu.alnonor.common.gallerybrowser.ImageFadeView;
import hu.alnonor.common.gallerybrowser.ImageHolder;

import java.lang.ref.WeakReference;

public class GalleryItem {
	
	private final WeakReference<ImageFadeView> imageFadeViewReference;
	private final String imagePath;
	private final int position;
	private ImageHolder imageHolder;
	
	public GalleryItem(ImageFadeView imageFadeViewReference, String imagePath, int position) {
		this.imageFadeViewReference = new WeakReference<ImageFadeView>(imageFadeViewReference);
		this.imagePath = imagePath;
		this.position = position;
	}
	
	public String getImagePath() {
		return imagePath;
	}
	
	public WeakReference<ImageFadeView> getImageViewReference() {
		return imageFadeViewReference;
	}
	
	public int getPosition() {
		return position;
	}
	
	public ImageHolder getImageHolder() {
		return imageHolder;
	}
	
}
