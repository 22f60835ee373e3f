/*
 * Supplies the data of one saved image on demand: it keeps a path, a URI and a size, and each
 * getBitmapData call packs the current values, with the ContentResolver, into a new
 * SavedBitmapData. refreshData swaps the image fields in place, so one provider can serve a
 * different image later.
 */
package hu.talsano.instafullsize.gallery;

import android.content.ContentResolver;
import android.net.Uri;

import hu.alnonor.common.effectpage.SavedBitmapData;
import hu.talsano.instafullsize.shareimage.BitmapDataProvider;

public class ActualBitmapDataProvider implements BitmapDataProvider {

    private String pathToImage;
    private Uri fileUri;
    private int width;
    private int height;

    private final ContentResolver contentResolver;

    public ActualBitmapDataProvider(String pathToImage, Uri fileUri, int width, int height, ContentResolver contentResolver) {
        this.pathToImage = pathToImage;
        this.fileUri = fileUri;
        this.width = width;
        this.height = height;
        this.contentResolver = contentResolver;
    }

    @Override
    public SavedBitmapData getBitmapData() {
        SavedBitmapData savedBitmapData = new SavedBitmapData(pathToImage, fileUri, contentResolver);
        savedBitmapData.setWidth(width);
        savedBitmapData.setHeight(height);
        return savedBitmapData;
    }

    /**
     * The ContentResolver stays as it was, and only objects built after this call carry the new
     * values.
     */
    public void refreshData(String pathToImage, Uri fileUri, int width, int height) {
        this.pathToImage = pathToImage;
        this.fileUri = fileUri;
        this.width = width;
        this.height = height;
    }
}
