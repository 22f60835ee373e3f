/*
 * Blends a drawable resource over a bitmap in SCREEN mode. applyPhotoEffect asks
 * createFilterBitmap for a copy of the resource scaled to cover the source and cropped to its
 * size. It then draws the source and that overlay, in that order, onto a new black ARGB_8888
 * bitmap and returns it.
 */
package hu.talsano.instafullsize.background;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import hu.alnonor.common.util.image.BitmapParams;
import hu.alnonor.common.util.image.BitmapUtil;

public class PhotoEffectApplier {

	public Bitmap applyPhotoEffect(int filterBitmapId, Bitmap sourceBitmap, Resources resources) {
		int width = sourceBitmap.getWidth();
		int height = sourceBitmap.getHeight();

		BitmapParams bitmapParams = new BitmapParams();
		bitmapParams.setHeight(sourceBitmap.getHeight());
		bitmapParams.setWidth(sourceBitmap.getWidth());

		Bitmap shapeBitmap = createFilterBitmap(filterBitmapId, bitmapParams, resources);

		Paint alphaP = new Paint();
		alphaP.setDither(true);
		alphaP.setAntiAlias(true);
		alphaP.setFilterBitmap(true);
		alphaP.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SCREEN));
		
		Bitmap transformedBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		// Black shows wherever the source is transparent, since the source is drawn over it with a
		// default Paint.
		transformedBitmap.eraseColor(Color.BLACK);

		Canvas transformedCanvas = new Canvas(transformedBitmap);

		transformedCanvas.drawBitmap(sourceBitmap, 0, 0, new Paint());
		// SCREEN lightens: each channel becomes a+b-ab, so black overlay pixels leave the source
		// unchanged and white ones turn it white.
		transformedCanvas.drawBitmap(shapeBitmap, 0, 0, alphaP);

		return transformedBitmap;
	}

	private Bitmap createFilterBitmap(int filterBitmapId, BitmapParams sourceParams, Resources resources) {
		Bitmap shapeBitmap;

		// The larger source side is always passed first.
		if (sourceParams.getWidthPerHeightRatio() < 1) {
			shapeBitmap = BitmapUtil.decodeSampledBitmapFromResource(resources, filterBitmapId, (int) sourceParams.getHeight(),
					(int) sourceParams.getWidth());
		} else {
			shapeBitmap = BitmapUtil.decodeSampledBitmapFromResource(resources, filterBitmapId, (int) sourceParams.getWidth(),
					(int) sourceParams.getHeight());
		}

		BitmapParams bitmapParams = new BitmapParams();
		bitmapParams.setHeight(shapeBitmap.getHeight());
		bitmapParams.setWidth(shapeBitmap.getWidth());

		// Scales the overlay to cover the source and crops the excess around the centre; a
		// 1200x800 overlay on a 1080x1080 source takes the else branch, becomes 1620x1080 and is
		// cut from x 270 to 1080x1080.
		if (bitmapParams.getWidthPerHeightRatio() < sourceParams.getWidthPerHeightRatio()) {
			shapeBitmap = Bitmap.createScaledBitmap(shapeBitmap, (int) sourceParams.getWidth(),
					(int) (sourceParams.getWidth() * bitmapParams.getHeightPerWidthRatio()), true);

			// For a 1080x1080 source and a scaled height of 1620, the crop starts at y 810 minus
			// 540, i.e. 270.
			shapeBitmap = Bitmap.createBitmap(shapeBitmap, 0, (int) (shapeBitmap.getHeight() / 2 - sourceParams.getHeight() / 2),
					(int) sourceParams.getWidth(), (int) (shapeBitmap.getHeight() / 2 + sourceParams.getHeight() / 2));

		} else {
			shapeBitmap = Bitmap.createScaledBitmap(shapeBitmap, (int) (sourceParams.getHeight() * bitmapParams.getWidthPerHeightRatio()),
					(int) sourceParams.getHeight(), true);

			shapeBitmap = Bitmap.createBitmap(shapeBitmap, (int) (shapeBitmap.getWidth() / 2 - sourceParams.getWidth() / 2), 0,
					(int) sourceParams.getWidth(), (int) sourceParams.getHeight());

		}

		return shapeBitmap;
	}

}
