/*
 * Filter initializer that uses the plain FilterItemFactory list.
 */
package hu.alnonor.common.effectpage.initializers;

import android.view.LayoutInflater;

import hu.alnonor.common.effectpage.filterchooser.FilterItemFactory;

public class DefaultFilterInitializerTask extends FilterInitializerTask<FilterItemFactory> {

	public DefaultFilterInitializerTask(LayoutInflater inflater) {
		super(inflater);
	}

	@Override
	protected FilterItemFactory createFilterItemFactory() {
		return new FilterItemFactory();
	}
}
