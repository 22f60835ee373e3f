/*
 * Builds a screen-width square image. The photo is scaled so its longer side equals the screen
 * width and is drawn centred over a background made by the chosen BackgroundItem. For PHOTO_EFFECT
 * items the result is then blended with the item's large resource through PhotoEffectApplier.
 * chosenEffects starts as a fresh IFSChosenEffects until setChosenEffects replaces it.
 */
package hu.talsano.instafullsize.effects;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import hu.alnonor.common.transformer.ImageTransformer;
import hu.alnonor.common.util.Constants;
import hu.alnonor.common.util.image.BitmapParams;
import hu.talsano.instafullsize.background.BackgroundItem;
import hu.talsano.instafullsize.background.BackgroundType;
import hu.talsano.instafullsize.background.PhotoEffectApplier;

public class IFSImageTransformer implements ImageTransformer<IFSChosenEffects> {

	Resources resources;
	IFSChosenEffects chosenEffects = new IFSChosenEffects();

	public IFSImageTransformer(Resources resources) {
		this.resources = resources;
	}

	@Override
	public Bitmap transformBitmap(Bitmap bitmap) {

		float squareSize = Constants.getScreenWidth();

		BitmapParams bitmapParams = new BitmapParams();
		bitmapParams.setHeight(bitmap.getHeight());
		bitmapParams.setWidth(bitmap.getWidth());

		Bitmap fullSizeBitmap = resizeBitmap(bitmap, bitmapParams);

		BackgroundItem backgroundItem = chosenEffects.getBackgroundItem();
		Bitmap background = backgroundItem.applyBackgroundEffect(bitmap, (int) squareSize, resources);

		// Canvas needs a mutable bitmap, so the background item must return one.
		Canvas effectCanvas = new Canvas(background);
		Paint paint = new Paint();

		// Landscape photos fill the width and are centred vertically; with a 1080 screen and a
		// scaled height of 540 the top lands at 540 minus 270, i.e. 270.
		if (bitmapParams.getWidthPerHeightRatio() > 1) {
			effectCanvas.drawBitmap(fullSizeBitmap, 0, squareSize / 2 - fullSizeBitmap.getHeight() / 2, paint);
		} else {
			effectCanvas.drawBitmap(fullSizeBitmap, squareSize / 2 - fullSizeBitmap.getWidth() / 2, 0, paint);
		}

		if (backgroundItem.getType() == BackgroundType.PHOTO_EFFECT) {
			PhotoEffectApplier photoEffectApplier = new PhotoEffectApplier();
			int largeResourceId = backgroundItem.getLargeResourceId();
			background = photoEffectApplier.applyPhotoEffect(largeResourceId, background, resources);
		}

		return background;
	}

	private Bitmap resizeBitmap(Bitmap sourceBitmap, BitmapParams bitmapParams) {

		float squareSize = Constants.getScreenWidth();

		Bitmap scaledBitmap;
		if (bitmapParams.getWidthPerHeightRatio() > 1) {
			// With a 1080 screen and a height-per-width ratio of 0.5 this gives 1080x540; the else
			// branch, also taken for square photos, fixes the height at 1080 instead.
			scaledBitmap = Bitmap.createScaledBitmap(sourceBitmap, (int) squareSize,
					(int) (bitmapParams.getHeightPerWidthRatio() * squareSize), true);
		} else {
			scaledBitmap = Bitmap.createScaledBitmap(sourceBitmap, (int) (bitmapParams.getWidthPerHeightRatio() * squareSize), (int) squareSize,
					true);
		}

		return scaledBitmap;
	}

	@Override
	public void setChosenEffects(IFSChosenEffects chosenEffects) {
		this.chosenEffects = chosenEffects;
	}

	@Override
	public IFSChosenEffects getChosenEffects() {
		return chosenEffects;
	}

}
