/*
 * Decodes one gallery image off the main thread, scaled to the effect page size. It stores the
 * plain bitmap in the ImageHolder under the item's position and then returns the
 * effect-transformed copy. onPostExecute shows that copy in the item's view only if the task was
 * not cancelled and the view still exists.
 */
package hu.talsano.instafullsize.gallery;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;

import hu.alnonor.common.effectpage.ChosenEffects;
import hu.alnonor.common.gallerybrowser.ImageFadeView;
import hu.alnonor.common.gallerybrowser.ImageHolder;
import hu.alnonor.common.transformer.ImageTransformer;
import hu.alnonor.common.util.Constants;
import hu.alnonor.common.util.image.BitmapUtil;

import java.lang.ref.WeakReference;

public class GalleryItemLoaderTask extends AsyncTask<Integer, Void, Bitmap> {
	
	private final GalleryItem galleryItem;
	private int data = 0;
	private final ImageHolder imageHolder;
	private final ImageTransformer<? extends ChosenEffects> imageTransformer;
	private final ContentResolver contentResolver;
	
	public GalleryItemLoaderTask(GalleryItem galleryItem, ContentResolver resolver, ImageHolder imageHolder, ImageTransformer<? extends ChosenEffects> transformer) {
		this.galleryItem = galleryItem;
		this.contentResolver = resolver;
		this.imageHolder = imageHolder;
		this.imageTransformer = transformer;
	}

	@Override
	protected Bitmap doInBackground(Integer... params) {
		// Only the first argument is kept, and getData reports it later.
		data = params[0];
		Bitmap bitmap = BitmapUtil.decodeFile(galleryItem.getImagePath(), new BitmapFactory.Options(), (int)Constants.getImageEffectPageSize());
		// A failed decode ends here, so the holder never hears about this position.
		if (bitmap == null) {
			return null;
		}
		// The bitmap is stored before the transform, so holder listeners receive the untransformed
		// decode, and they are called on this background thread.
		imageHolder.setImageToPosition(bitmap, galleryItem.getPosition());
		bitmap = imageTransformer.transformBitmap(bitmap);
		return bitmap;
	}

	@Override
	protected void onPostExecute(Bitmap bitmap) {
		if (isCancelled()) {
		   	bitmap = null;
		}
		WeakReference<ImageFadeView> imageViewReference = galleryItem.getImageViewReference();
		if (imageViewReference != null && bitmap != null) {
			ImageFadeView imageFadeView = imageViewReference.get();
			if (imageFadeView != null) {
				imageFadeView.init(new BitmapDrawable(imageFadeView.getResources(), bitmap));
			}
		}
	}
	
	public int getData() {
		return data;
	}

}
