/*
 * Builds the ordered list of 29 filter items shown in the chooser: a FilterNon item, eight
 * unlocked LUTFilter items, then twenty locked ones. The list order is the page order. Each
 * LUTFilter gets the inherited resources together with two drawable ids.
 */
package hu.talsano.instafullsize.filter;

import hu.alnonor.common.effectpage.filterchooser.FilterItem;
import hu.alnonor.common.effectpage.filterchooser.FilterItemFactory;
import hu.alnonor.common.effectpage.filters.FilterNon;
import hu.alnonor.common.effectpage.filters.LUTFilter;
import hu.talsano.instafullsize.R;

import java.util.ArrayList;
import java.util.List;

public class IFSFilterItemFactory extends FilterItemFactory {

	@Override
	protected List<FilterItem> createEffectItems() {
		// A new list is built on each call, so no item is shared between calls.
		List<FilterItem> effectItems = new ArrayList<FilterItem>();

		// Position 0 is unlocked through the one-argument constructor, which leaves isLockFeature
		// false.
		effectItems.add(new IFSFilterItem(new FilterNon()));

		// Positions 1 to 8 pair filter_lut_01 to 08 with pnglut_small_1 to 8 and stay unlocked.
		effectItems.add(new IFSFilterItem(new LUTFilter(resources, R.drawable.filter_lut_01, R.drawable.pnglut_small_1)));
		effectItems.add(new IFSFilterItem(new LUTFilter(resources, R.drawable.filter_lut_02, R.drawable.pnglut_small_2)));
		effectItems.add(new IFSFilterItem(new LUTFilter(resources, R.drawable.filter_lut_03, R.drawable.pnglut_small_3)));
		effectItems.add(new IFSFilterItem(new LUTFilter(resources, R.drawable.filter_lut_04, R.drawable.pnglut_small_4)));
		effectItems.add(new IFSFilterItem(new LUTFilter(resources, R.drawable.filter_lut_05, R.drawable.pnglut_small_5)));
		effectItems.add(new IFSFilterItem(new LUTFilter(resources, R.drawable.filter_lut_06, R.drawable.pnglut_small_6)));
		effectItems.add(new IFSFilterItem(new LUTFilter(resources, R.drawable.filter_lut_07, R.drawable.pnglut_small_7)));
		effectItems.add(new IFSFilterItem(new LUTFilter(resources, R.drawable.filter_lut_08, R.drawable.pnglut_small_8)));

		// Positions 9 to 28 pass true and so are locked; their second ids continue the
		// pnglut_small numbering from 9 to 28 without gaps.
		effectItems.add(new IFSFilterItem(new LUTFilter(resources, R.drawable.lut_01, R.drawable.pnglut_small_9), true));
		effectItems.add(new IFSFilterItem(new LUTFilter(resources, R.drawable.lut_02, R.drawable.pnglut_small_10), true));
		effectItems.add(new IFSFilterItem(new LUTFilter(resources, R.drawable.lut_03, R.drawable.pnglut_small_11), true));
		effectItems.add(new IFSFilterItem(new LUTFilter(resources, R.drawable.lut_04, R.drawable.pnglut_small_12), true));
		effectItems.add(new IFSFilterItem(new LUTFilter(resources, R.drawable.lut_05, R.drawable.pnglut_small_13), true));
		effectItems.add(new IFSFilterItem(new LUTFilter(resources, R.drawable.lut_06, R.drawable.pnglut_small_14), true));
		effectItems.add(new IFSFilterItem(new LUTFilter(resources, R.drawable.lut_07, R.drawable.pnglut_small_15), true));
		effectItems.add(new IFSFilterItem(new LUTFilter(resources, R.drawable.lut_08, R.drawable.pnglut_small_16), true));
		effectItems.add(new IFSFilterItem(new LUTFilter(resources, R.drawable.lut_09, R.drawable.pnglut_small_17), true));
		effectItems.add(new IFSFilterItem(new LUTFilter(resources, R.drawable.lut_10, R.drawable.pnglut_small_18), true));
		effectItems.add(new IFSFilterItem(new LUTFilter(resources, R.drawable.lut_11, R.drawable.pnglut_small_19), true));
		effectItems.add(new IFSFilterItem(new LUTFilter(resources, R.drawable.lut_12, R.drawable.pnglut_small_20), true));
		effectItems.add(new IFSFilterItem(new LUTFilter(resources, R.drawable.lut_13, R.drawable.pnglut_small_21), true));
		effectItems.add(new IFSFilterItem(new LUTFilter(resources, R.drawable.lut_14, R.drawable.pnglut_small_22), true));
		effectItems.add(new IFSFilterItem(new LUTFilter(resources, R.drawable.lut_15, R.drawable.pnglut_small_23), true));
		effectItems.add(new IFSFilterItem(new LUTFilter(resources, R.drawable.lut_16, R.drawable.pnglut_small_24), true));
		effectItems.add(new IFSFilterItem(new LUTFilter(resources, R.drawable.lut_17, R.drawable.pnglut_small_25), true));
		effectItems.add(new IFSFilterItem(new LUTFilter(resources, R.drawable.lut_18, R.drawable.pnglut_small_26), true));
		effectItems.add(new IFSFilterItem(new LUTFilter(resources, R.drawable.lut_19, R.drawable.pnglut_small_27), true));
		effectItems.add(new IFSFilterItem(new LUTFilter(resources, R.drawable.lut_20, R.drawable.pnglut_small_28), true));

		// Every entry is an IFSFilterItem, which IFSFilterItemPagerAdapter relies on through a
		// cast and IFSChosenEffects checks with instanceof.
		return effectItems;
	}
}
