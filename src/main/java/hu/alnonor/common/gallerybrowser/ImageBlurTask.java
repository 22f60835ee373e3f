/*
 * Decodes a small thumbnail for an image path and blurs it on a background thread, then crossfades
 * the result into an ImageFadeView. Each task registers itself on its view when built, and only
 * the task still registered when it finishes may update the view, so a newer task supersedes an
 * older one. AsyncDrawable links a shown drawable back to the task that produced it through a weak
 * reference, which cancelPotentialWork reads from the view's back drawable.
 */
package hu.alnonor.common.gallerybrowser;

import android.content.ContentResolver;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;

import hu.alnonor.common.gallerybrowser.thumbnail.ThumbnailItem;
import hu.alnonor.common.util.image.ImageBlurer;

import java.lang.ref.WeakReference;

public class ImageBlurTask extends AsyncTask<Integer, Void, Bitmap>{
	private int data = 0;
	private final ImageFadeView imageFadeView;
	private final ContentResolver contentResolver;
	private final Resources resources;
    private final ThumbnailItem thumbnailItem;
    
    public ImageBlurTask(ImageFadeView imageFadeView, ContentResolver contentResolver,ThumbnailItem thumbnailItem, Resources res) {
        this.imageFadeView = imageFadeView;
        this.contentResolver = contentResolver;
        this.thumbnailItem = thumbnailItem;
        this.resources = res;
        imageFadeView.setImageBlurTask(ImageBlurTask.this);
    }
    
	@Override
	protected Bitmap doInBackground(Integer... params) {
		// Records the key passed to execute so cancelPotentialWork can compare it.
		data = params[0];
		Bitmap actualBitmap = ExternalMediaHelper.getSmallThumbnailByPath(thumbnailItem.getImagePath(), contentResolver);
    	ImageBlurer imageBlurer = new ImageBlurer(actualBitmap);
		Bitmap blurredBitmap = null;
		try {
			blurredBitmap = imageBlurer.call();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Null when blurring throws; onPostExecute then leaves the view unchanged.
		return blurredBitmap;
	}
	
	@Override
	protected void onPostExecute(Bitmap bitmap) {
		if(!isCancelled() && bitmap != null){
			 if(imageFadeView != null && imageFadeView.getImageBlurTask() == this){
				 imageFadeView.setNextDrawable(new AsyncDrawable(resources,bitmap,ImageBlurTask.this));
				 imageFadeView.crossfade();
			 }
		}
	}
	
    public ImageBlurTask getImageBlurTask(ImageFadeView imageFadeView) {
        if (imageFadeView != null) {
            Drawable backDrawable = imageFadeView.getBackDrawable();
            if (backDrawable instanceof AsyncDrawable) {
                AsyncDrawable asyncDrawable = (AsyncDrawable) backDrawable;
                return asyncDrawable.getImageBlurTask();
            }
        }
        return null;
    }

    public boolean cancelPotentialWork(int data, ImageFadeView imageFadeView) {
        final ImageBlurTask imageBlurTask = getImageBlurTask(imageFadeView);

        if (imageBlurTask != null) {
        	int bitmapData = imageBlurTask.getData();
            // A task with key 0 or a different key is cancelled and true is returned; a task with
            // the same non-zero key keeps running and false tells the caller not to start another.
            // With no task found, true is returned.
            if (bitmapData == 0 
            		|| bitmapData != data) {
                imageBlurTask.cancel(true);
            } else {
                return false;
            }
        }
        return true;
    }
    
    public int getData() {
        return data;
    }
    
    public static class AsyncDrawable extends BitmapDrawable {
        /**
         * Weak, so a shown drawable does not keep its finished task reachable.
         */
        private final WeakReference<ImageBlurTask> imageBlurTaskReference;

        public AsyncDrawable(Resources res, Bitmap bitmap,
                ImageBlurTask imageBlurTask) {
            super(res,bitmap);
            imageBlurTaskReference =
                    new WeakReference<ImageBlurTask>(imageBlurTask);
        }
        
        public ImageBlurTask getImageBlurTask() {
            return imageBlurTaskReference.get();
        }
    }
}
