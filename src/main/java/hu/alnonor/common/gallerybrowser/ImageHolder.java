/*
 * Receives a bitmap produced for an image index.
 */
package hu.alnonor.common.gallerybrowser;

import android.graphics.Bitmap;

public interface ImageHolder {
	void setImageToPosition(Bitmap bitmap, int position);
}
