/*
 * A single callback that takes no arguments and returns nothing.
 */
package hu.talsano.instafullsize.gallery;

public interface OnFirstImageLoadedListener {

	public void onFirstImageLoaded();

}
