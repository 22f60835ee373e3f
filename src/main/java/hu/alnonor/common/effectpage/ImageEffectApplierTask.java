package hu.alnonor.common.effectpage;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;

import hu.alnonor.common.effectpage.filters.Filter;
import hu.alnonor.common.gallerybrowser.ImageFadeView;
import hu.alnonor.common.transformer.ImageTransformer;

import java.lang.ref.SoftReference;

/**
 * Class is responsible to apply filters to the image on its own thread.
 */
public abstract class ImageEffectApplierTask<T extends ChosenEffects> extends AsyncTask<Integer, Void, Bitmap> {

	/** references to the imageView to set the image to */
    private SoftReference<ImageFadeView> imageViewReference;
    /** the base bitmap that must be processed*/
    private SoftReference<Bitmap> baseBitmapReference;
	/**
	 * Applies the current filter and transformer to the base bitmap on a background thread, then
	 * crossfades the result into the view.
	 */
	private final EffectManager<T> effectManager;
	private final ImageTransformer<T> imageTransformer;

	public ImageEffectApplierTask(SoftReference<ImageFadeView> imageView, EffectManager<T> effectManager, ImageTransformer<T> imageTransformer) {
        this.imageViewReference = imageView;
        this.effectManager = effectManager;
        this.imageTransformer = imageTransformer;
    }
	
	protected void onPreExecute() {
		super.onPreExecute();
	}

    @Override
    protected Bitmap doInBackground(Integer... params) {
    	// params[0] is the large shape id. The transformer takes the shape from chosen effects, so
    	// this value is only passed along.
    	int largeShapeId = params[0];

    	return transformBitmap(largeShapeId);
    }

    /**
     * Once complete, see if ImageView is still around and set bitmap.
     */
    @Override
    protected void onPostExecute(Bitmap result) {
        super.onPostExecute(result);
        
        // The view may have been collected while the work ran. In that case the result is dropped.
        ImageFadeView imageView = imageViewReference.get();
        if (imageView != null) {
        	addExtrasToImageView(imageView);
        	imageView.setNextDrawable(new BitmapDrawable(imageView.getResources(), result));
        	imageView.crossfade();
        }
        // This is called even when the view is gone, so the manager's processing flag is always
        // cleared.
        effectManager.imageProcessed();
    }
    
    protected void addExtrasToImageView(ImageFadeView imageView) {
    	
    }

    /**
	 * Applies the chosen filter to the base bitmap and transforms the result.
	 * 
	 * @param shapeId
	 *            the id of the chosen shape
	 */
    private Bitmap transformBitmap(int shapeId) {
		final ChosenEffects chosenEffects = effectManager.getChosenEffects();
		// Sets the transform size to the effect-page size before the transformer reads the chosen
		// effects.
		chosenEffects.setTransformSize(ChosenEffects.TransformSize.EFFECTPAGE);

		Filter filter = chosenEffects.getFilterItem().getFilter();
		// The base bitmap is held only softly and must be set before execute. If it has been
		// collected, get returns null and that null goes to the filter.
		Bitmap filteredBitmap = filter.applyFilterToBitmap(baseBitmapReference.get());

		return imageTransformer.transformBitmap(filteredBitmap);
    }

	public void setBaseBitmapReference(SoftReference<Bitmap> baseBitmapReference) {
		this.baseBitmapReference = baseBitmapReference;
	}

	public void setImageViewReference(SoftReference<ImageFadeView> imageViewReference) {
		this.imageViewReference = imageViewReference;
	}
}
