/*
 * Leaves every image as it is: both bitmap methods hand back the very instance they receive, and
 * the image view is never touched.
 */
package hu.alnonor.common.effectpage.filters;

import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * The identity filter: images pass unchanged.
 */
public class FilterNon implements Filter {

	@Override
	public Bitmap applyFilterToBitmap(Bitmap bitmap) {
		return bitmap;
	}

	@Override
	public Bitmap applySmallFilterToBitmap(Bitmap bitmap) {
		return bitmap;
	}

	@Override
	public void applyFilterToImageView(ImageView imageView) {
	}

	@Override
	public String getReadableName() {
		return "none";
	}
}
