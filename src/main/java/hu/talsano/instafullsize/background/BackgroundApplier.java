/*
 * Turns a user photo or a bundled drawable into a square background bitmap of a requested size.
 * apply picks the source by BackgroundType: BLUR and PHOTO_EFFECT blur the centre square of the
 * photo, PIXEL runs that square through a BlockFilter, and any other type decodes the large
 * drawable. Every branch then ends in one scale to squareSize by squareSize.
 */
package hu.talsano.instafullsize.background;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import hu.alnonor.common.util.image.BitmapUtil;
import hu.alnonor.common.util.image.ImageBlurer;

public class BackgroundApplier {

	static final float BLOCK_SIZE_RATIO = 0.01923077f;
	static final int BLOCK_SIZE = 5;

	public Bitmap apply(BackgroundType type, Bitmap bitmap, int squareSize, Resources backgroundResources, int largeResourceId) {
		Bitmap background;

		switch (type) {
		case BLUR:
		case PHOTO_EFFECT:
			background = applyBlurEffect(bitmap);
			break;
		case PIXEL:
			background = applyPixelEffect(bitmap);
			break;
		default:
			background = BitmapFactory.decodeResource(backgroundResources, largeResourceId);
			break;
		}
		return cropAndScaleBitmap(squareSize, background);
	}
	
	protected Bitmap cropAndScaleBitmap(int squareSize, Bitmap background) {
		return Bitmap.createScaledBitmap(background, squareSize, squareSize, true);
	}

	private Bitmap applyPixelEffect(Bitmap sourceBitmap) {

		Bitmap bitmap = BitmapUtil.cropCenterSquare(sourceBitmap);
		// The block size follows the width of the source, not of the cropped square: a
		// 1040-pixel-wide photo gives (int)(0.01923077 × 1040) = 20, and widths under 52 give 0.
		int actualBlockSize = (int) (BLOCK_SIZE_RATIO * sourceBitmap.getWidth());
		BlockFilter blockFilter = new BlockFilter(actualBlockSize);

        int intWidth = bitmap.getWidth();
        int intHeight = bitmap.getHeight();
        int[] data = new int[intWidth * intHeight];

        bitmap.getPixels(data, 0, intWidth, 0, 0, intWidth, intHeight);
        data = blockFilter.filter(data, intWidth, intHeight);

        Bitmap.Config conf = Bitmap.Config.ARGB_8888;
        Bitmap transformedBitmap = Bitmap.createBitmap(data, 0, intWidth, intWidth, intHeight, conf);
		// createBitmap from a pixel array returns an immutable bitmap, so this copy with isMutable
		// set to true hands callers one they can draw on.
		return transformedBitmap.copy(conf, true);
	}

	private Bitmap applyBlurEffect(Bitmap sourceBitmap) {
		Bitmap bitmap = BitmapUtil.cropCenterSquare(sourceBitmap);
		return new ImageBlurer(bitmap).fastblur(bitmap, 20);
	}


}
