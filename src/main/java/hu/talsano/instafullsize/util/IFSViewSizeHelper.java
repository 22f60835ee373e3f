/*
 * Sizes a view as a square whose side is the screen width reported by Constants, ignoring the
 * resources and the incoming bitmap params.
 */
package hu.talsano.instafullsize.util;

import android.content.res.Resources;

import hu.alnonor.common.util.Constants;
import hu.alnonor.common.util.ViewSizeHelper;
import hu.alnonor.common.util.image.BitmapParams;

public class IFSViewSizeHelper extends ViewSizeHelper {
    @Override
    public BitmapParams computeViewParams(Resources resources, BitmapParams bitmapParams) {
        // A new object is returned on each call, so the caller's params are never modified.
        BitmapParams returnParams = new BitmapParams();
        float maxWidth = Constants.getScreenWidth();
        returnParams.setHeight(maxWidth);
        returnParams.setWidth(maxWidth);
        return returnParams;
    }
}
