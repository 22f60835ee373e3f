/*
 * Loads an item's small thumbnail drawable on a worker thread, sampled down toward the extra-small
 * image size from Constants, and crops the centre square when its sides differ. The base
 * ImageItemLoaderTask supplies the resources and imageItem fields used here.
 */
package hu.talsano.instafullsize.background;

import android.content.res.Resources;
import android.graphics.Bitmap;

import hu.alnonor.common.effectpage.imageitem.ImageItemLoaderTask;
import hu.alnonor.common.util.Constants;
import hu.alnonor.common.util.image.BitmapUtil;

public class BackgroundItemLoaderTask extends ImageItemLoaderTask<BackgroundItem, Void, Void> {

	public BackgroundItemLoaderTask(BackgroundItem imageItem, Resources backgroundResources) {
		super(imageItem, backgroundResources);
	}

	@Override
	protected Bitmap doInBackground(Void... params) {
		Bitmap actualBitmap = BitmapUtil.decodeSampledBitmapFromResource(resources, imageItem.getSmallResourceId(), Constants.getExtraSmallImageSize(),
				Constants.getExtraSmallImageSize());
		if (actualBitmap.getWidth() != actualBitmap.getHeight()) {
			actualBitmap = BitmapUtil.cropCenterSquare(actualBitmap);
		}
		
		return actualBitmap;	
	}
	
}
