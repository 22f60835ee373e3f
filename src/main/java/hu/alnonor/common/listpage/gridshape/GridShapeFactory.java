/*
 * Lazily builds and caches a list of shapes and a matching list of grid items, while subclasses
 * decide how each shape is created and how an item is made from an image, a shape and the shared
 * transformer. Asking for the grid items first builds the shapes if needed, then creates one item
 * per shape in list order, each from the small bitmap fetched from BitmapHolder at that moment.
 */
package hu.alnonor.common.listpage.gridshape;

import android.graphics.Bitmap;

import hu.alnonor.common.BitmapHolder;
import hu.alnonor.common.effectpage.ChosenEffects;
import hu.alnonor.common.listpage.griditem.TransformedGridItem;
import hu.alnonor.common.transformer.ImageTransformer;

import java.util.ArrayList;
import java.util.List;

public abstract class GridShapeFactory<T extends GridShape> {

    private List<T> shapes;

    private List<TransformedGridItem> transformedGridItems;

    private final ImageTransformer<? extends ChosenEffects> transformer;

    public GridShapeFactory(final ImageTransformer<? extends ChosenEffects> transformer) {
        this.transformer = transformer;
    }

    /**
     * An empty list counts as not built yet, so a subclass that returns an empty list is asked
     * again on every call.
     */
    public List<T> getShapes() {
        if (shapes == null || shapes.size() == 0) {
            shapes = generateShapes();
        }
        return shapes;
    }

    public List<TransformedGridItem> getTransformedGridItems() {
        if (transformedGridItems == null || transformedGridItems.size() == 0) {
            transformedGridItems = generateGridItems();
        }
        return transformedGridItems;
    }

    protected List<TransformedGridItem> generateGridItems() {
        final List<TransformedGridItem> gridItemList = new ArrayList<>();
        for (final T shape : getShapes()) {
            final TransformedGridItem gridItem = createTransformedGridItem(BitmapHolder.getSmallBitmap(), shape, transformer);
            gridItemList.add(gridItem);
        }
        return gridItemList;
    }

    protected abstract List<T> generateShapes();

    protected abstract TransformedGridItem createTransformedGridItem(Bitmap image, T shape,
            ImageTransformer<? extends ChosenEffects> transformer);

}
