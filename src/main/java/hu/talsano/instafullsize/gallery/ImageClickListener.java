/*
 * Notified when any gallery page is tapped, without saying which one.
 */
package hu.talsano.instafullsize.gallery;

public interface ImageClickListener {
	
	void onImageClick();

}
