/*
 * Pairs a source bitmap with a grid shape and an image transformer, and fills an ImageView with
 * the transformed bitmap off the main thread. loadBitmap first cancels any task already attached
 * to the view. It then shows the source bitmap through an AsyncTransformDrawable that weakly holds
 * the new task, and starts the task. The task runs transformBitmap in the background. On
 * completion it sets the result only if the view's drawable still points at that same task, so a
 * recycled cell keeps only its latest image.
 */
package hu.alnonor.common.listpage.griditem;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import hu.alnonor.common.effectpage.ChosenEffects;
import hu.alnonor.common.listpage.gridshape.GridShape;
import hu.alnonor.common.transformer.ImageTransformer;

import java.lang.ref.WeakReference;

public class TransformedGridItem {

    public class TransfomBitmapTask extends AsyncTask<Integer, Void, Bitmap>{
        private final WeakReference<ImageView> imageViewReference;

        Resources resources;

		public TransfomBitmapTask(ImageView imageView, Resources resources) {
            this.data = 0;
            this.resources = resources;
        	imageViewReference =
                new WeakReference<ImageView>(imageView);
        	
        }

        private final int data ;

        /**
         * Returns 0 whatever the data field holds, so cancelPotentialWork never matches a running
         * task as the same work and cancels it.
         */
        public int getData() { return 0; }


        // Decode image in background.
        @Override
        protected Bitmap doInBackground(Integer... params) {
	        // The resource id passed to execute is not read; the shape id comes from the item's
	        // grid shape.
	        return transformBitmap(resources);
        }


        // Once complete, see if ImageView is still around and set bitmap.
        @Override
        protected void onPostExecute(Bitmap bitmap) {
            if (isCancelled()) {
                bitmap = null;
            }

            if (imageViewReference != null && bitmap != null) {
                final ImageView imageView = imageViewReference.get();
                final TransfomBitmapTask bitmapWorkerTask =
                        getTransformBitmapTask(imageView);
                // If the view was rebound to another item, its drawable points at a newer task and
                // this result is dropped.
                if (this == bitmapWorkerTask && imageView != null) {
                    imageView.setImageBitmap(bitmap);
                }
            }
        }
    }
    /**
     * Placeholder drawable that shows the source bitmap while linking the view to its loading
     * task; the weak reference lets a finished task be collected.
     */
    public static class AsyncTransformDrawable extends BitmapDrawable {
        private final WeakReference<TransfomBitmapTask> bitmapWorkerTaskReference;

        public AsyncTransformDrawable(Resources res, Bitmap bitmap,
                                      TransfomBitmapTask bitmapWorkerTask) {
            super(res, bitmap);
            bitmapWorkerTaskReference =
                new WeakReference<TransfomBitmapTask>(bitmapWorkerTask);
        }

        public TransfomBitmapTask getBitmapWorkerTask() {
            return bitmapWorkerTaskReference.get();
        }
    }
	/**
	 * Returns null when the view is null, when its drawable is not an AsyncTransformDrawable, or
	 * when the task has been collected.
	 */
	public static TransfomBitmapTask getTransformBitmapTask(ImageView imageView) {
	   if (imageView != null) {
	       final Drawable drawable = imageView.getDrawable();
	       if (drawable instanceof AsyncTransformDrawable) {
	           final AsyncTransformDrawable asyncDrawable = (AsyncTransformDrawable) drawable;
	           return asyncDrawable.getBitmapWorkerTask();
	       }
	    }
	   return null;
	}


	/**
	 * Returns true when the caller should start a new task, either because none is attached or
	 * because the attached one was just cancelled.
	 */
	public static boolean cancelPotentialWork(int data, ImageView imageView) {
	    final TransfomBitmapTask bitmapWorkerTask = getTransformBitmapTask(imageView);

	    if (bitmapWorkerTask != null) {
	        final int bitmapData = bitmapWorkerTask.getData();
	        if (bitmapData != 0 && bitmapData == data) {
	            // The same work is already in progress.
	            return false;
	        } else {
	            // Cancel previous task
	            bitmapWorkerTask.cancel(true);
	        }
	    }
	    // No task associated with the ImageView, or an existing task was
	    // cancelled
	    return true;
	}

	private final GridShape gridShape;
    private final ImageTransformer<? extends ChosenEffects> transformer;
    private final Bitmap sourcebitmap;
	public TransformedGridItem(Bitmap sourcebitmap, GridShape shape,
                               ImageTransformer<? extends ChosenEffects> transformer) {
        this.sourcebitmap = sourcebitmap;
		this.gridShape = shape;
        this.transformer = transformer;
	}

	public GridShape getGridShape() {
		return gridShape;
	}

	public ImageView transformView(ImageView imageView) {
		loadBitmap(gridShape.getSmallResourceId(), imageView);
        return imageView;
	}
    public String getTypeTextId() {
        return gridShape.getType().getTextId();
    }
    public Bitmap transformBitmap(Resources resources) {
    	// Writes this item's small shape id into the transformer's chosen effects before
    	// transforming. Items built with the same transformer share that setting.
    	getTransformer().getChosenEffects().setChosenSmallShapeId(getGridShape().getSmallResourceId());
        return transformer.transformBitmap(getSourcebitmap());
    }
    /**
     * Sets the drawable and calls execute, so it runs on the main thread.
     */
    public void loadBitmap(int resId, ImageView imageView) {
        if (cancelPotentialWork(resId, imageView)) {
        	Resources resources = imageView.getContext().getResources();
            final TransfomBitmapTask task = new TransfomBitmapTask(imageView, resources);
            final AsyncTransformDrawable asyncDrawable =
                    new AsyncTransformDrawable(resources, sourcebitmap, task);
            imageView.setImageDrawable(asyncDrawable);
            task.execute(resId);
        }
    }

    public Bitmap getSourcebitmap() {
        return sourcebitmap;
    }

    public ImageTransformer<? extends ChosenEffects> getTransformer() {
        return transformer;
    }

}
