/*
 * Pager adapter for filter thumbnails that shows a lock icon on locked items until pro is bought
 * and hands each item to a FilterItemLoaderTask.
 */
package hu.talsano.instafullsize.filter;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import hu.alnonor.common.effectpage.filterchooser.FilterItem;
import hu.alnonor.common.effectpage.filterchooser.FilterItemLoaderTask;
import hu.alnonor.common.effectpage.filterchooser.FilterItemPagerAdapter;
import hu.talsano.instafullsize.R;

import java.lang.ref.SoftReference;
import java.util.List;

public class IFSFilterItemPagerAdapter extends FilterItemPagerAdapter {

	private boolean isProBought = false;

	public IFSFilterItemPagerAdapter(List<FilterItem> imageItems, LayoutInflater layoutInflater, Bitmap smallBitmap) {
		super(imageItems, layoutInflater, smallBitmap);
	}

	@Override
	public int getItemPosition(Object object) {
		// POSITION_NONE makes the ViewPager recreate every page on notifyDataSetChanged, so a
		// changed pro flag reaches pages already shown.
		return POSITION_NONE;
	}

	@Override
	public void loadImageItem(FilterItem item, ImageView imageView) {
		// Unlocked items leave the locket view untouched; the cast requires every item to be an
		// IFSFilterItem.
		if (((IFSFilterItem) item).isLockFeature()) {
			ImageView locket = (ImageView) ((View) imageView.getParent()).findViewById(R.id.locket);
			locket.setVisibility(isProBought ? View.GONE : View.VISIBLE);
		}
		// The small bitmap is shown first, and the reference is stored before the loader starts so
		// the item already points at this view.
		imageView.setImageBitmap(smallBitmap);
		item.setImageViewReference(new SoftReference<ImageView>(imageView));
		FilterItemLoaderTask itemLoaderTask = new FilterItemLoaderTask(item, imageView.getResources());
		itemLoaderTask.execute(smallBitmap);
	}

	public void setProBought(boolean isProBought) {
		this.isProBought = isProBought;
	}

}
