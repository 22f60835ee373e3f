/*
 * Wraps one Filter as a pager item, so the filter chooser can hold it and reload its preview view.
 */
package hu.alnonor.common.effectpage.filterchooser;

import hu.alnonor.common.effectpage.filters.Filter;
import hu.alnonor.common.effectpage.imageitem.ImageItem;

public class FilterItem extends ImageItem {
	
	private final Filter filter;
	
	public FilterItem(Filter filter) {
		this.filter = filter;
	}
	
	public Filter getFilter() {
		return filter;
	}
	
	public String getReadableName() {
		return filter.getReadableName();
	}

}
