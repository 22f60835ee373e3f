/*
 * Supplies the SavedBitmapData that the save and share tasks read their image from.
 */
package hu.talsano.instafullsize.shareimage;

import hu.alnonor.common.effectpage.SavedBitmapData;

public interface BitmapDataProvider {
    public SavedBitmapData getBitmapData();
}
