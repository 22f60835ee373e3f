/*
 * Base for pager items, remembering through a SoftReference which ImageView currently shows the
 * item.
 */
package hu.alnonor.common.effectpage.imageitem;

import android.widget.ImageView;

import java.lang.ref.SoftReference;

public abstract class ImageItem {

	private SoftReference<ImageView> imageViewReference;

	public SoftReference<ImageView> getImageViewReference() {
		return imageViewReference;
	}

	public void setImageViewReference(
			SoftReference<ImageView> imageViewReference) {
		this.imageViewReference = imageViewReference;
	}

}
