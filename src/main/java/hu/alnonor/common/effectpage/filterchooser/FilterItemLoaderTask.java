/*
 * Applies one item's filter to the small preview bitmap on a background thread; the inherited task
 * keeps the item and Resources.
 */
package hu.alnonor.common.effectpage.filterchooser;

import android.content.res.Resources;
import android.graphics.Bitmap;

import hu.alnonor.common.effectpage.imageitem.ImageItemLoaderTask;

public class FilterItemLoaderTask extends ImageItemLoaderTask<FilterItem, Bitmap, Void> {

	public FilterItemLoaderTask(FilterItem effectItem, Resources resources) {
		super(effectItem, resources);
	}

	@Override
	protected Bitmap doInBackground(Bitmap... params) {
		// Only the first parameter is used; FilterItemPagerAdapter passes its current small bitmap
		// as that single argument.
		return imageItem.getFilter().applySmallFilterToBitmap(params[0]);
	}
}
