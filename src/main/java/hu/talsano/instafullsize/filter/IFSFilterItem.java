/*
 * Filter item with a lock flag, false unless set through the two-argument constructor or
 * setLockFeature; IFSChosenEffects and the pager adapter read it.
 */
package hu.talsano.instafullsize.filter;

import hu.alnonor.common.effectpage.filterchooser.FilterItem;
import hu.alnonor.common.effectpage.filters.Filter;

public class IFSFilterItem extends FilterItem {

	private boolean isLockFeature = false;

	public IFSFilterItem(Filter filter) {
		super(filter);
	}

	public IFSFilterItem(Filter filter, boolean isLockFeature) {
		this(filter);
		this.isLockFeature = isLockFeature;
	}

	public boolean isLockFeature() {
		return isLockFeature;
	}

	public void setLockFeature(boolean isLockFeature) {
		this.isLockFeature = isLockFeature;
	}
}
