/*
 * Writes a bitmap under the public Pictures directory of external storage and returns a file Uri
 * for it. Timestamped saves are named <prefix>_<yyyyMMdd_HHmmss>.jpg. Temp saves always use
 * tmp_<prefix>.jpg, so each temp save overwrites the last one. Both go through
 * saveImageToSDCardByName, which writes a full-quality JPEG and, for permanent saves, registers a
 * copy with MediaStore. When that registration fails, it falls back to a PNG in a subfolder.
 * Subclasses give the folder and the prefix.
 */
package hu.alnonor.common.effectpage.saveimage;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import hu.alnonor.common.gallerybrowser.ExternalMediaHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public abstract class ImageSaver {

    /**
     * Fallback that writes a lossless PNG into Pictures/<directory>. It returns null if writing
     * failed.
     */
    public Uri saveImageAlternativeMode(Bitmap bmp, String imageName) {
        // No directory is created here; if the stream cannot be opened, the catch returns null.
        File lastpicture = new File(new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_PICTURES + File.separator + getDirectoryToSave()), imageName);

        FileOutputStream fout = null;
        try {
            fout = new FileOutputStream(lastpicture);
            // A false return from compress is turned into an exception so it takes the same null
            // path as an I/O failure.
            if (!bmp.compress(Bitmap.CompressFormat.PNG, 100, fout)) {
                throw new IOException("Could not write " + lastpicture);
            }
            fout.flush();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // The stream is closed on every path; an error while closing is ignored and does not
            // change the result.
            if (fout != null) {
                try {
                    fout.close();
                } catch (IOException e) {
                }
            }
        }
        return Uri.fromFile(lastpicture);
    }

    public Uri saveImageToSDCard(Bitmap bitmap, Context context,
            ContentResolver contentResolver) {
        // Resolution is one second in the default locale, so two saves within the same second get
        // the same name and the later one overwrites the file.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());

        String imageName = getFilenamePrefix() + "_" + timeStamp + ".jpg";
        return saveImageToSDCardByName(bitmap, context, contentResolver, imageName, timeStamp);
    }

    public Uri saveTempImageToSDCard(Bitmap bitmap, Context context,
            ContentResolver contentResolver) {
        String imageName = "tmp_" + getFilenamePrefix() + ".jpg";
        return saveImageToSDCardByName(bitmap, context, contentResolver, imageName, null);
    }

    /**
     * A null timeStamp marks a temp save and skips the MediaStore insert. The gallery is notified
     * of the file in every case, even after an exception, but then null is returned.
     */
    public Uri saveImageToSDCardByName(Bitmap bitmap, Context context,
            ContentResolver contentResolver, String imageName, String timeStamp) {
        File lastpicture = new File(new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_PICTURES), imageName);

        Uri savedUri = null;
        if (lastpicture != null) {
            // Unless the fallback below replaces it, the result is the file Uri of the written
            // JPEG, not the MediaStore entry.
            savedUri = Uri.fromFile(lastpicture);
        }

        FileOutputStream fout = null;
        try {
            fout = new FileOutputStream(lastpicture);
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fout)) {
                throw new IOException("Could not write " + lastpicture);
            }
            fout.flush();
            if (timeStamp != null) {
                // Inserts a separate copy through MediaStore, titled <prefix>_<timestamp> with a
                // description naming the save folder; the returned string is only checked for
                // null.
                String pathofBmp = MediaStore.Images.Media.insertImage(
                        contentResolver, bitmap, getFilenamePrefix() + "_" + timeStamp, "Edited with " + getDirectoryToSave() + " for Android");
                if (pathofBmp == null) {
                    // The result becomes the fallback's Uri, or null, for a PNG written under the
                    // same image name.
                    savedUri = saveImageAlternativeMode(bitmap, imageName);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            savedUri = null;
        } finally {
            if (fout != null) {
                try {
                    fout.close();
                } catch (IOException e) {
                }
            }
        }

        ExternalMediaHelper.broadcastFileChange(context, lastpicture);
        return savedUri;
    }

    /**
     * Subfolder used by the fallback save, also placed in the MediaStore description.
     */
    public abstract String getDirectoryToSave();

    /**
     * Start of both the timestamped and the temp file names, and of the MediaStore title.
     */
    public abstract String getFilenamePrefix();
}
