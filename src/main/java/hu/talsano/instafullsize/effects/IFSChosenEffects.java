/*
 * Chosen effect set that adds a background item, starting from the factory default, and reports
 * whether the chosen background or filter is locked.
 */
package hu.talsano.instafullsize.effects;

import hu.alnonor.common.effectpage.ChosenEffects;
import hu.talsano.instafullsize.background.BackgroundItem;
import hu.talsano.instafullsize.background.BackgroundItemFactory;
import hu.talsano.instafullsize.filter.IFSFilterItem;

public class IFSChosenEffects extends ChosenEffects {

	private BackgroundItem backgroundItem = BackgroundItemFactory.getDefaultItem();

	public BackgroundItem getBackgroundItem() {
		return backgroundItem;
	}

	public void setBackgroundItem(BackgroundItem backgroundItem) {
		this.backgroundItem = backgroundItem;
	}

	public IFSChosenEffects randomize() {
		return this;
	}

	protected boolean hasLockedEffect() {
		// Returns false when the background is null or the filter is absent or not an
		// IFSFilterItem, even if the background is locked.
		if(backgroundItem != null && getFilterItem() != null && getFilterItem() instanceof IFSFilterItem){
			return backgroundItem.isLockFeature() || ((IFSFilterItem) getFilterItem()).isLockFeature();
		}
		return false;
	}
}
