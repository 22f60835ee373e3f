package hu.alnonor.common.effectpage;

import android.graphics.Bitmap;

import hu.alnonor.common.effectpage.filterchooser.FilterItem;
import hu.alnonor.common.gallerybrowser.ImageFadeView;
import hu.alnonor.common.transformer.ImageTransformer;

import java.lang.ref.SoftReference;

/**
 * Runs at most one effect task at a time; requests made while one is running are held in the
 * waiting fields and only the newest is applied when it ends.
 */
public abstract class EffectManager<T extends ChosenEffects> {

    protected boolean isProcessing = false;

    protected T chosenEffects;
    private final ImageTransformer<T> imageTransformer;

    protected FilterItem filterWaiting;
    protected T effectsWaiting;

    // we store them to allow a bitmap to be garbage collected if needed
    private SoftReference<Bitmap> bitmapReference;
    private SoftReference<ImageFadeView> imageViewReference;

    public EffectManager(T chosenEffects, ImageTransformer<T> transformer) {
        this.chosenEffects = chosenEffects;
        this.imageTransformer = transformer;
    }

    /**
     * Must be called when a task finishes or fails, or isProcessing stays true and every later
     * request only queues.
     */
    public void imageProcessed() {
        // after the bitmap is finished, we have to check if there is new waiting
        isProcessing = false;

        checkForWaiting();
    }

    public void imageProcessFailed() {
        System.out.println("Image process failed: ");
        isProcessing = false;

        checkForWaiting();
    }

    private void checkForWaiting() {
        // we check if there is something waiting
        if (filterWaiting != null || effectsWaiting != null) {
            updateProperties();
            startImageProcess();
        }
    }

    // if for example the filter has changed, or only the shapeId, etc

    protected void updateProperties() {

        // Effects are replaced before the filter is applied, so a waiting filter overrides the
        // filter carried by the new effects.
        if (effectsWaiting != null) {
            chosenEffects = effectsWaiting;
            imageTransformer.setChosenEffects(chosenEffects);
            effectsWaiting = null;
        }

        if (filterWaiting != null) {
            chosenEffects.setFilterItem(filterWaiting);
            filterWaiting = null;
        }

    }

    protected void startImageProcess() {
        // Set before the task starts so that requests arriving meanwhile are queued rather than
        // starting a second task.
        isProcessing = true;

        // subclasses create the concrete task
        ImageEffectApplierTask<T> effectTask = createImageEffectApplierTask(imageViewReference, imageTransformer);

        effectTask.setBaseBitmapReference(bitmapReference);

        addExtraParamsToEffectApplierTask(effectTask);

        // Only the large shape id is passed; every other setting reaches the task through the
        // transformer.
        effectTask.execute(new Integer[] { chosenEffects.getChosenLargeShapeId() });
    }

    protected abstract ImageEffectApplierTask<T> createImageEffectApplierTask(SoftReference<ImageFadeView> imageViewReference,
            ImageTransformer<T> transformer);

    protected void addExtraParamsToEffectApplierTask(ImageEffectApplierTask<T> effectTask) {

    }

    public void filterChosen(FilterItem filter) {
        // A null filter is ignored and does not trigger processing.
        if (filter != null) {
            filterWaiting = filter;
            // if we wait, then we give to the waiting job
            // maybe the last one
            if (!isProcessing) {
                updateProperties();
                startImageProcess();
            }
        }
    }

    public void multipleChosen(T effects) {
        // A later filterChosen call before processing starts replaces this filter, but the effects
        // still win over the filter from these effects.
        filterWaiting = effects.getFilterItem();
        effectsWaiting = effects;
        if (!isProcessing) {
            updateProperties();
            startImageProcess();
        }
    }

    public void effectsChosen(T effects) {
        effectsWaiting = effects;
        if (!isProcessing) {
            updateProperties();
            startImageProcess();
        }
    }

    public boolean isProcessing() {
        return isProcessing;
    }

    public void setBitmap(Bitmap bitmap) {
        bitmapReference = new SoftReference<Bitmap>(bitmap);
    }

    /**
     * Reapplies the current filter so the new bitmap is processed at once, or queued if a task is
     * running.
     */
    public void setLargeBitmap(Bitmap bitmap) {
        bitmapReference = new SoftReference<Bitmap>(bitmap);
        filterChosen(chosenEffects.getFilterItem());
    }

    public void setImageView(ImageFadeView imageView) {
        imageViewReference = new SoftReference<ImageFadeView>(imageView);
    }

    public String actualFilterName() {
        // filterWaiting is cleared whenever it is applied; then the applied filter is the actual one.
        return (filterWaiting != null ? filterWaiting : chosenEffects.getFilterItem()).getReadableName();
    }

    public ChosenEffects getChosenEffects() {
        return chosenEffects;
    }

}
