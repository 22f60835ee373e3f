package hu.alnonor.common.gallerybrowser;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.util.Log;

import hu.alnonor.common.util.Constants;
import hu.alnonor.common.util.GAnalyticsHelper;
import hu.alnonor.common.util.Utils;
import hu.alnonor.common.util.image.BitmapUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.LinkedList;
import java.util.List;

/**
 * Static helpers for camera output files, resolving picked image Uris to file paths, saving
 * bitmaps and listing gallery images; every file goes under the public pictures directory in a
 * subfolder named by the caller.
 */
public class ExternalMediaHelper {

	/** The file the camera writes to, in the caller's folder under the pictures directory */
	private static final String CAMERA_FILE_NAME = "save_temp.jpg";

	public static boolean isSDCardAvailable() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/** Create a return Uri for an image having the same path as the camera default */
	public static Uri getOutputMediaFileUri(int type, Context applicationContext, String directoryName) {

		File mediaFile = getOutputMediaFile(type, applicationContext, directoryName);

		if (mediaFile == null) { // directory could not be created: fall back to a path under the external storage root
			mediaFile = new File(new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_PICTURES
					+ File.separator + directoryName), CAMERA_FILE_NAME);
			if (mediaFile.exists()) {
				mediaFile.delete();
			}
		}

		return Uri.fromFile(mediaFile);
	}

	/** The camera's file as getOutputMediaFile names it, left as it is */
	public static Uri getCameraFileUri(String directoryName) {
		return Uri.fromFile(new File(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
				directoryName), CAMERA_FILE_NAME));
	}

	/**
	 * Returns null only when the directory cannot be created; for any type other than 1 it returns
	 * null even when the directory exists.
	 */
	public static File getOutputMediaFile(int type, Context applicationContext, String directoryName) {
		File mediaFile = null;

		File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
				directoryName);
		if (!mediaStorageDir.exists()) {
			if (!mediaStorageDir.mkdirs()) {
				GAnalyticsHelper.trackEvent(applicationContext, GAnalyticsHelper.Category.GalleryBrowser,
						GAnalyticsHelper.Action.Error, "failed to create directory", null);
				Log.d(directoryName, "failed to create directory");
				return mediaFile;
			}
		}

		if (type == 1) {
			mediaFile = new File(mediaStorageDir.getPath() + File.separator + CAMERA_FILE_NAME);

			// The name is fixed, so each capture overwrites the previous temp file; deleting it
			// first keeps a stale image from being read if the camera writes nothing.
			if (mediaFile.exists()) {
				mediaFile.delete();
			}

			ExternalMediaHelper.broadcastFileChange(applicationContext, mediaFile);
		}

		return mediaFile;
	}

	/**
	 * Tries several lookups in order: the images data column, the generic media data column, the
	 * document id (KitKat and later), then the raw Uri path. If any step throws, the stream is
	 * copied into stream_temp.jpg instead. Can return null when that copy also fails.
	 */
	public static String getPath(Uri selectedImageUri, Activity activity, ContentResolver resolver,
			String directoryName) {

		String selectedImagePath = null;
		try {
			// get the real path from the selected Uri
			String[] projection = { MediaStore.Images.Media.DATA };
			Cursor cursor = activity.managedQuery(selectedImageUri, projection, null, null, null);

			if (cursor != null) {
				int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				// An empty cursor leaves moveToFirst false, and the getString that follows then
				// throws, which sends the flow into the stream-copy fallback.
				cursor.moveToFirst();

				selectedImagePath = cursor.getString(columnIndex);
			}

			if (selectedImagePath == null) {
				// retry with the generic media data column
				String[] projection2 = { MediaStore.MediaColumns.DATA };
				Cursor cursor2 = activity.managedQuery(selectedImageUri, projection2, null, null, null);

				if (cursor2 != null) {
					int columnIndex = cursor2.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);
					cursor2.moveToFirst();

					selectedImagePath = cursor2.getString(columnIndex);
				}
			}

			if (Utils.hasKitkat() && selectedImagePath == null) {
				// new Documents UI of post-kitkat for chooser
				selectedImagePath = getPathForUriPostKitkat(selectedImageUri, resolver);
			}

			// For a file Uri this yields the file system path directly.
			if (selectedImagePath == null) {
				// maybe a file path, it's like file://sdcard/..
				selectedImagePath = selectedImageUri.getPath();
			}

			return selectedImagePath;
		} catch (Exception e) {
			// the path could not be resolved: copy the stream into a temporary file
			try {
				InputStream is = resolver.openInputStream(selectedImageUri);
				String child = "stream_temp.jpg";

				File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
						+ File.separator + directoryName);

				if (!mediaStorageDir.exists()) {
					if (!mediaStorageDir.mkdirs()) {
						is.close();
						return null;
					}
				}

				File destinationFile = new File(mediaStorageDir, child);
				OutputStream fos = new FileOutputStream(destinationFile);

				try {
					try {
						byte[] buffer = new byte[1024];
						int length;
						while ((length = is.read(buffer)) != -1) {
							fos.write(buffer, 0, length);
						}
						fos.flush();
					} finally {
						fos.close();
					}
				} catch (Exception e1) {
					e1.printStackTrace();
				} finally {
					is.close();
				}

				broadcastFileChange(activity, destinationFile);

				selectedImagePath = destinationFile.getPath();
				return selectedImagePath;
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
		return selectedImagePath;
	}

	@TargetApi(Build.VERSION_CODES.KITKAT)
	private static String getPathForUriPostKitkat(Uri selectedImageUri, ContentResolver resolver) {
		// look up the media entry by the id part of the document id
		String[] proj = { MediaStore.Images.Media.DATA };
		// The document id is expected as "type:id", for example "image:42" gives "42"; an id
		// without a colon throws here, and getPath catches that.
		String id = DocumentsContract.getDocumentId(selectedImageUri).split(":")[1];
		String sel = MediaStore.Images.Media._ID + "=?";
		Cursor cur = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, proj, sel, new String[] { id }, null);
		// Returns null when no row matches, so getPath goes on to its later fallbacks.
		String selectedImagePath = null;
		int columnIndex = cur.getColumnIndex(proj[0]);
		if (cur.moveToFirst()) {
			selectedImagePath = cur.getString(columnIndex);
		}
		cur.close();
		return selectedImagePath;
	}

	/** Writes the bitmap as a JPEG into the pictures directory and returns its Uri */
	public static Uri saveBitmapToSDCard(Context applicationContext, Bitmap bitmapToSave, String directoryName) {

		File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
				directoryName);
		if (!mediaStorageDir.exists()) {
			if (!mediaStorageDir.mkdirs()) {
				Log.d(directoryName, "failed to create directory");
				return null;
			}
		}

		String child = "image_large_temp.jpg";

		// The same fixed file name is reused, so each save replaces the previous image. A compress
		// failure is only logged, and the Uri is still returned.
		File lastpicture = new File(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
				File.separator + directoryName), child);
		FileOutputStream fOut = null;

		try {
			try {
				fOut = new FileOutputStream(lastpicture);
				bitmapToSave.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
				fOut.flush();
			} catch (Exception e) {
				e.printStackTrace();
			}

		} finally {
			if (fOut != null) {
				try {
					fOut.close();
				} catch (IOException e) {
				}
			}
		}

		broadcastFileChange(applicationContext, lastpicture);

		return Uri.fromFile(lastpicture);
	}

	public static Bitmap getThumbnailByPath(String pathToThumbnail, ContentResolver resolver) {

		return BitmapUtil.decodeSampledBitmapFromPath(pathToThumbnail, Constants.getThumbnailSize(),
				Constants.getThumbnailSize());
	}

	public static Bitmap getSmallThumbnailByPath(String pathToThumbnail, ContentResolver resolver) {

		return BitmapUtil.decodeSampledBitmapFromPath(pathToThumbnail, Constants.getSmallThumbnailSize(),
				Constants.getSmallThumbnailSize());
	}

	/** Broadcast the change of the file, so the system will pick up the image to the gallery*/
	public static void broadcastFileChange(Context applicationContext, File f) {
		// Only the scanner is notified; the file need not exist, as for the just-deleted capture
		// target.
		Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		Uri contentUri = Uri.fromFile( f );
		mediaScanIntent.setData( contentUri );
		applicationContext.sendBroadcast( mediaScanIntent );
	}

	public static List<String> queryAllImagesFromGallery(Context applicationContext) {

		ContentResolver cr = applicationContext.getContentResolver();
		List<String> photoPaths = new LinkedList<String>();
		String[] projection = new String[] { MediaStore.Images.ImageColumns._ID, MediaStore.Images.ImageColumns.TITLE,
				MediaStore.Images.ImageColumns.DATA, MediaStore.Images.ImageColumns.MIME_TYPE,
				MediaStore.Images.ImageColumns.SIZE, MediaStore.Images.ImageColumns.DATE_TAKEN };

		Uri queryUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
		// empty if we don't care about limiting to a single bucket
		String selection = null;
		Cursor cursor = cr.query(queryUri, projection, selection, null,
				MediaStore.Images.ImageColumns.DATE_TAKEN + " desc");

		if (cursor != null) {
			while (cursor.moveToNext()) {

				// The paths come newest first because of the
				// DATE_TAKEN descending order.
				String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA));

				photoPaths.add(path);
			}
			cursor.close();
		}

		return photoPaths;
	}

}
