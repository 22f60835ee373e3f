/*
 * Callback for gallery image taps, carrying the URI and optionally the shown and blurred bitmaps.
 */
package hu.alnonor.common.gallerybrowser;

import android.graphics.Bitmap;
import android.net.Uri;

public interface GalleryPagerClickListener {

    public void onImageWithUriClicked(Uri uri, Bitmap actualImage, Bitmap blurredImage);

    void onImageWithUriClicked(Uri uri);

    void onImageWithUriClicked(Uri uri, Bitmap image);
}
