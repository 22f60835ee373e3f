/*
 * GalleryPager passes the selected page's transformed bitmap to onBitmapLoaded.
 */
package hu.talsano.instafullsize.gallery;

import android.graphics.Bitmap;

public interface OnGalleryLoadListener {
	public void onGalleryLoaded();
	public void onBitmapLoaded(Bitmap bitmap);
}
