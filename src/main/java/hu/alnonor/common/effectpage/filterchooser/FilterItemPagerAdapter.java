/*
 * Pager adapter for filter previews, sharing one small source bitmap among all pages.
 */
package hu.alnonor.common.effectpage.filterchooser;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.widget.ImageView;

import hu.alnonor.common.effectpage.imageitem.EffectPagerAdapter;

import java.lang.ref.SoftReference;
import java.util.List;

public class FilterItemPagerAdapter extends EffectPagerAdapter<FilterItem>{
	
	protected Bitmap smallBitmap;

	public FilterItemPagerAdapter(List<FilterItem> imageItems,
			LayoutInflater layoutInflater, Bitmap smallBitmap) {
		super(imageItems, layoutInflater);
		this.smallBitmap = smallBitmap;
	}

	@Override
	public void loadImageItem(FilterItem item,
			ImageView imageView) {
		// Shows the unfiltered bitmap at once, so the page is not blank while the filter runs in
		// the background.
		imageView.setImageBitmap(smallBitmap);
		// Records the view softly so notifyBitmapChanged can reload this page later without
		// keeping the view alive.
		item.setImageViewReference(new SoftReference<ImageView>(imageView));
		
		FilterItemLoaderTask itemLoaderTask = new FilterItemLoaderTask(item, imageView.getResources());
		itemLoaderTask.execute(smallBitmap);
	}

	/**
	 * Only pages loaded after this call use the new bitmap; notifyBitmapChanged reloads the
	 * visible ones.
	 */
	public void setSmallBitmap(Bitmap smallBitmap) {
		this.smallBitmap = smallBitmap;
	}
}
