/*
 * Builds the list of filters offered in the chooser and caches it in effectItems for later calls.
 * setResources must be called before the first getEffectItems, because each LUTFilter receives the
 * Resources when it is constructed. The list always starts with a FilterNon at index 0, which is
 * the item postInitEffects reports first. Eight LUTFilter items follow, giving nine items in all.
 */
package hu.alnonor.common.effectpage.filterchooser;

import android.content.res.Resources;

import hu.alnonor.common.R;
import hu.alnonor.common.effectpage.filters.FilterNon;
import hu.alnonor.common.effectpage.filters.LUTFilter;

import java.util.ArrayList;
import java.util.List;

public class FilterItemFactory {

	protected Resources resources;
	
	protected List<FilterItem> effectItems;
	
	public List<FilterItem> getEffectItems() {
		// The list is rebuilt when it is null or empty, so a subclass whose createEffectItems
		// returns nothing is called again on the next request.
		if (effectItems == null || effectItems.size() == 0) {
			effectItems = createEffectItems();
		}
		return effectItems;
	}
	
	protected List<FilterItem> createEffectItems() {
		List<FilterItem> effectItems = new ArrayList<FilterItem>();
		
		effectItems.add(new FilterItem(new FilterNon()));
		
		// Each LUTFilter gets two drawable ids: a full lookup table and a small one, numbered in
		// the same order.
		effectItems.add(new FilterItem(new LUTFilter(resources, R.drawable.filter_lut_01, R.drawable.pnglut_small_1)));
		effectItems.add(new FilterItem(new LUTFilter(resources, R.drawable.filter_lut_02, R.drawable.pnglut_small_2)));
		effectItems.add(new FilterItem(new LUTFilter(resources, R.drawable.filter_lut_03, R.drawable.pnglut_small_3)));
		effectItems.add(new FilterItem(new LUTFilter(resources, R.drawable.filter_lut_04, R.drawable.pnglut_small_4)));
		effectItems.add(new FilterItem(new LUTFilter(resources, R.drawable.filter_lut_05, R.drawable.pnglut_small_5)));
		effectItems.add(new FilterItem(new LUTFilter(resources, R.drawable.filter_lut_06, R.drawable.pnglut_small_6)));
		effectItems.add(new FilterItem(new LUTFilter(resources, R.drawable.filter_lut_07, R.drawable.pnglut_small_7)));
		effectItems.add(new FilterItem(new LUTFilter(resources, R.drawable.filter_lut_08, R.drawable.pnglut_small_8)));
		
		return effectItems;
	}
	
	public void setResources(Resources resources) {
		this.resources = resources;
	}
}
