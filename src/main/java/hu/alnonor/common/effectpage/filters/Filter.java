/*
 * Applies a colour effect to a full-size bitmap, a small preview bitmap or an ImageView, and names
 * the effect.
 */
package hu.alnonor.common.effectpage.filters;

import android.graphics.Bitmap;
import android.widget.ImageView;

public interface Filter {

	Bitmap applyFilterToBitmap(Bitmap bitmap);
	
	Bitmap applySmallFilterToBitmap(Bitmap bitmap);
	
	void applyFilterToImageView(ImageView imageView);
	
	String getReadableName();
}
