package hu.alnonor.common.gallerybrowser.thumbnail;

import android.content.ContentResolver;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import hu.alnonor.common.gallerybrowser.ExternalMediaHelper;
import hu.alnonor.common.util.image.ImageBlurer;

import java.lang.ref.WeakReference;

/**
 * Loads a thumbnail off the UI thread, hands a blurred copy to the image holder by position, and
 * shows the unblurred bitmap in the view.
 */
public class ThumbnailLoaderTask extends AsyncTask<Integer, Void, Bitmap> {
	private int data = 0;
	private final ThumbnailItem thumbnailItem;
	private final ContentResolver contentResolver;
	
	public ThumbnailLoaderTask(ThumbnailItem thumbnailItem, ContentResolver contentResolver){
		this.thumbnailItem = thumbnailItem;
		this.contentResolver = contentResolver;
	}

	@Override
	protected Bitmap doInBackground(Integer... params) {
		// Recorded so cancelPotentialWork can tell whether this task already serves the requested
		// data; it stays 0 until the task starts.
		data = params[0];
		Bitmap actualBitmap = ExternalMediaHelper.getThumbnailByPath(thumbnailItem.getImagePath(), contentResolver);
		
		ImageBlurer blurer = new ImageBlurer(actualBitmap);
		Bitmap blurredBitmap = null;
		try {
			// If blurring throws, the holder still receives a call at this position, with null.
			blurredBitmap = blurer.call();
		} catch (Exception e) {
			e.printStackTrace();
		}
		thumbnailItem.getImageHolder().setImageToPosition(blurredBitmap, thumbnailItem.getPosition());
		
		// The unblurred thumbnail is what the view shows; only the holder gets the blurred one.
		return actualBitmap;
	}
	
	@Override
	protected void onPostExecute(Bitmap bitmap){
		// A cancelled task must not draw into a view that may now belong to another item.
		if (isCancelled()) {
			bitmap = null;
		}
		
		WeakReference<ImageView> imageViewReference = thumbnailItem.getImageViewReference();
		if(imageViewReference != null && bitmap != null){
			ImageView imageView = imageViewReference.get();
			if(imageView != null){
				imageView.setImageBitmap(bitmap);
			}
		}
	}
	
	/**
	 * A custom Drawable that will be attached to the imageView while the work
	 * is in progress.
	 * Contains a reference to the actual worker task, so that it can be
	 * stopped if a new binding is required.
	 */
	public static class AsyncDrawable extends BitmapDrawable {
		/**
		 * Weak so the drawable left on a view does not keep a finished task alive.
		 */
		private final WeakReference<ThumbnailLoaderTask> thumbnailLoaderTaskReference;
		
		public AsyncDrawable(Resources res, Bitmap bitmap, ThumbnailLoaderTask thumbnailLoaderTask){
			super(res, bitmap);
			thumbnailLoaderTaskReference = new WeakReference<ThumbnailLoaderTask>(thumbnailLoaderTask);
		}

		public ThumbnailLoaderTask getThumbnailLoaderTask() {
			return thumbnailLoaderTaskReference.get();
		}
	}
	
	/**
	 * Helper method that will retrieve the ThumbnailLoaderTask
	 * associated to a specific ImageView
	 * @param imageView
	 * @return the ThumbnailLoaderTask associated to the specified ImageView, or null
	 */
	public ThumbnailLoaderTask getThumbnailLoaderTask(ImageView imageView) {
		if(imageView != null){
			Drawable drawable = imageView.getDrawable();
			if(drawable instanceof AsyncDrawable){
				AsyncDrawable asyncDrawable = (AsyncDrawable)drawable;
				return asyncDrawable.getThumbnailLoaderTask();
			}
		}
		
		return null;
	}
	
	public int getData(){
		return data;
	}
	
	/**
	 * Called before a new work is scheduled on the imageView passed as parameter.
	 * If a work in progress already exists and is bound to another image, the previous work is canceled.
	 * @return false if the same work is already in progress for the imageView, true otherwise
	 */
	public boolean cancelPotentialWork(int data, ImageView imageView) {
		boolean cancel = true;
		ThumbnailLoaderTask thumbnailLoaderTask = getThumbnailLoaderTask(imageView);
		
		if(thumbnailLoaderTask != null){
			int bitmapData = thumbnailLoaderTask.getData();
			// If bitmapData is 0, the task has not picked up its data yet
			// If the new data is different from the previous one, a new work is required
			if(bitmapData == 0 || bitmapData != data){
				thumbnailLoaderTask.cancel(true);
			}
			else{
				// The same work is already in progress for the same imageView and nothing more must be done
				cancel = false;
			}
		}
		
		return cancel;
	}
}
