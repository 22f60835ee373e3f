package hu.alnonor.common.effectpage.imageitem;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.lang.ref.SoftReference;

/**
 * Makes an item's image off the UI thread, then shows it in the item's image view if that view is
 * still there.
 */
public abstract class ImageItemLoaderTask<T extends ImageItem, Params, Progress> extends AsyncTask<Params, Progress, Bitmap> {

	protected final T imageItem;
	protected final Resources resources;

	public ImageItemLoaderTask(T imageItem, Resources resources) {
		this.imageItem = imageItem;
		this.resources = resources;
	}

	@Override
	protected void onPostExecute(Bitmap bitmap) {
		// The view is held softly and may have been collected, or the item may have no view at
		// all.
		SoftReference<ImageView> imageViewReference = imageItem.getImageViewReference();
		// A null bitmap leaves whatever the view shows now.
		if (bitmap != null && imageViewReference != null) {
			ImageView imageView = imageViewReference.get();
			if (imageView != null) {
				imageView.setImageBitmap(bitmap);
			}
		}
	}
}
