/*
 * Filter initializer that supplies the app's filter factory and a pager adapter that knows whether
 * pro is bought.
 */
package hu.talsano.instafullsize.filter;

import android.graphics.Bitmap;
import android.view.LayoutInflater;

import hu.alnonor.common.effectpage.filterchooser.FilterItem;
import hu.alnonor.common.effectpage.filterchooser.FilterItemPagerAdapter;
import hu.alnonor.common.effectpage.initializers.FilterInitializerTask;

import java.util.List;

public class IFSFilterInitializerTask extends FilterInitializerTask<IFSFilterItemFactory> {

	/**
	 * Kept so that an adapter created later starts with the current value.
	 */
	private boolean isProBought = false;

	public IFSFilterInitializerTask(LayoutInflater inflater) {
		super(inflater);
	}

	@Override
	protected IFSFilterItemFactory createFilterItemFactory() {
		return new IFSFilterItemFactory();
	}

	@Override
	protected FilterItemPagerAdapter createFilterItemPagerAdapter(List<FilterItem> effectItems, LayoutInflater inflater, Bitmap bmp) {
		IFSFilterItemPagerAdapter adapter = new IFSFilterItemPagerAdapter(effectItems, inflater, bmp);
		adapter.setProBought(isProBought);
		return adapter;
	}

	public void setProBought(boolean isProBought) {
		this.isProBought = isProBought;
		if (effectPagerAdapter != null) {
			((IFSFilterItemPagerAdapter) effectPagerAdapter).setProBought(isProBought);
			// The adapter returns POSITION_NONE for every item, so this rebuilds every page and
			// refreshes the lock icons.
			effectPagerAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * True only once the pager adapter exists.
	 */
	public boolean isRandomAllowed() {
		return effectPagerAdapter != null;
	}
}
