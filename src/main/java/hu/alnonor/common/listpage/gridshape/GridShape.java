/*
 * Binds an unlock type to a ShapeResource and hands out the small, medium and large resource ids
 * by forwarding to it, so a shape built from a single-id resource returns that same id for every
 * size.
 */
package hu.alnonor.common.listpage.gridshape;

import hu.alnonor.common.listpage.UnlockType;

public class GridShape {

    protected final UnlockType unlockType;

    protected final ShapeResource shapeResource;

    public GridShape(final UnlockType unlockType, final ShapeResource shapeResource) {
        this.unlockType = unlockType;
        this.shapeResource = shapeResource;
    }

    public UnlockType getType() {
        return unlockType;
    }

    public int getSmallResourceId() {
        return shapeResource.getSmallId();
    }

    public int getMediumResourceId() {
        return shapeResource.getMediumId();
    }

    public int getLargeResourceId() {
        return shapeResource.getLargeId();
    }

}
