/*
 * Bundles the chosen image's path, Uri and content resolver with a pixel size, so one object can
 * be handed to the image save and initializer tasks. The constructor fills the source fields, and
 * the size comes later through setters.
 */
package hu.alnonor.common.effectpage;

import android.content.ContentResolver;
import android.net.Uri;

public class SavedBitmapData {

	private String pathToImage;
	
	private Uri fileUri;
	
	private ContentResolver contentResolver;
	
	/**
	 * Width and height stay 0 until set. The activity sets both from the saved bitmap before
	 * saving or sharing, but not for the initializer task.
	 */
	private float width;
	
	private float height;
	
	public SavedBitmapData(String pathToImage, Uri fileUri,
			ContentResolver contentResolver) {
		super();
		this.pathToImage = pathToImage;
		this.fileUri = fileUri;
		this.contentResolver = contentResolver;
	}

	public String getPathToImage() {
		return pathToImage;
	}

	public void setPathToImage(String pathToImage) {
		this.pathToImage = pathToImage;
	}

	public Uri getFileUri() {
		return fileUri;
	}

	public void setFileUri(Uri fileUri) {
		this.fileUri = fileUri;
	}

	public ContentResolver getContentResolver() {
		return contentResolver;
	}

	public void setContentResolver(ContentResolver contentResolver) {
		this.contentResolver = contentResolver;
	}
	
	public float getWidth() {
		return width;
	}
	
	public void setWidth(float width) {
		this.width = width;
	}
	
	public float getHeight() {
		return height;
	}
	
	public void setHeight(float height) {
		this.height = height;
	}
}
