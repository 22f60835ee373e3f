package hu.alnonor.common.listpage.gridshape;

/**
 * Resource ids for small, medium and large screens; the shorter constructors copy the larger id
 * down to the missing sizes.
 */
public class ShapeResource {

    private final int smallId;

    private final int mediumId;

    private final int largeId;

    /**
     * Create a ShapeResource with only one id. This id shall be used for all screen size
     *
     * @param resId the normal resource id for all screen size
     */
    public ShapeResource(final int resId) {
        this.smallId = resId;
        this.mediumId = resId;
        this.largeId = resId;
    }

    /**
     * Create a ShapeResource with only two ids.
     *
     * @param smallId the id for small screen.
     * @param largeId this id shall be used for the medium and large screen as well
     */
    public ShapeResource(final int smallId, final int largeId) {
        this.smallId = smallId;
        // Medium reuses the large id, so two-id shapes look the same on medium and large screens.
        this.mediumId = largeId;
        this.largeId = largeId;
    }

    /**
     * Create a ShapeResource with three ids.
     *
     * @param smallId  the id used for small screens
     * @param mediumId the id should be used on medium screens
     * @param largeId  the id should be used on large screens
     */
    public ShapeResource(final int smallId, final int mediumId, final int largeId) {
        this.smallId = smallId;
        this.mediumId = mediumId;
        this.largeId = largeId;
    }

    public int getSmallId() {
        return smallId;
    }

    public int getMediumId() {
        return mediumId;
    }

    public int getLargeId() {
        return largeId;
    }
}
