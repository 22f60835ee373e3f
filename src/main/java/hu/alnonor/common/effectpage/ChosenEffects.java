/*
 * A changeable set of choices for the effect page: a shape drawable in two sizes, a transform size
 * and a filter. The defaults are the first basic shape, SMALL size and a FilterNon filter.
 */
package hu.alnonor.common.effectpage;

import hu.alnonor.common.R;
import hu.alnonor.common.effectpage.filterchooser.FilterItem;
import hu.alnonor.common.effectpage.filters.FilterNon;

public class ChosenEffects {

	/**
	 * Resource ids of the same shape at two sizes. The setters change each one separately, so
	 * callers must update both to keep them matching.
	 */
	private int chosenLargeShapeId = R.drawable.basicshape_01_900;
	private int chosenSmallShapeId = R.drawable.basicshape_01_320;

	private TransformSize transformSize = TransformSize.SMALL;

	private FilterItem filterItem = new FilterItem(new FilterNon());

	public static enum TransformSize {
		SMALL, EFFECTPAGE, SAVE;
	}

	public int getChosenLargeShapeId() {
		return chosenLargeShapeId;
	}

	public void setChosenLargeShapeId(int chosenShapeId) {
		this.chosenLargeShapeId = chosenShapeId;
	}

	public int getChosenSmallShapeId() {
		return chosenSmallShapeId;
	}

	public void setChosenSmallShapeId(int chosenSmallShapeId) {
		this.chosenSmallShapeId = chosenSmallShapeId;
	}

	public FilterItem getFilterItem() {
		return filterItem;
	}

	public void setFilterItem(FilterItem filterItem) {
		this.filterItem = filterItem;
	}

	public TransformSize getTransformSize() {
		return transformSize;
	}

	public void setTransformSize(TransformSize transformSize) {
		this.transformSize = transformSize;
	}

	/**
	 * True for EFFECTPAGE and SAVE, and false only for SMALL.
	 */
	public boolean isLargeEffectOn() {
		return transformSize != TransformSize.SMALL;
	}

}
