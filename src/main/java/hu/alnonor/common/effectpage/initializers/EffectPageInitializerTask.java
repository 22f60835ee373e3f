/*
 * Loads the user's saved image at the large effect size on a background thread and hands it to the
 * effect manager. The bitmap given to the constructor supplies only the width and height used for
 * sizing. setSavedBitmapData and setEffectManager must be called before execute.
 */
package hu.alnonor.common.effectpage.initializers;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import hu.alnonor.common.effectpage.ChosenEffects;
import hu.alnonor.common.effectpage.EffectManager;
import hu.alnonor.common.effectpage.SavedBitmapData;
import hu.alnonor.common.util.Constants;
import hu.alnonor.common.util.image.BitmapParams;
import hu.alnonor.common.util.image.BitmapUtil;

import java.io.IOException;

public class EffectPageInitializerTask<T extends ChosenEffects> extends AsyncTask<Bitmap, Void, Bitmap> {

	private final Bitmap savedBitmap;
	
	private SavedBitmapData savedBitmapData;
	
    private EffectManager<T> effectManager;
    
    public EffectPageInitializerTask(Bitmap savedBitmap) {
		super();
		this.savedBitmap = savedBitmap;
	}

	@Override
	protected Bitmap doInBackground(final Bitmap... params) {
        // This argument is returned unchanged if reading fails, and the effect manager then gets
        // no large bitmap.
        Bitmap savedBitmap = params[0];
        
        try {
            savedBitmap = readSavedBitmap(savedBitmapData);
        } catch (final IOException e) {}
        
        return savedBitmap;
    }

    private Bitmap readSavedBitmap(SavedBitmapData bitmapData)
            throws IOException {

        final BitmapParams chosenBitmapParams = new BitmapParams();
        chosenBitmapParams.setHeight(savedBitmap.getHeight());
        chosenBitmapParams.setWidth(savedBitmap.getWidth());
        // The large target size keeps the saved bitmap's dimensions as input, so the aspect used
        // for decoding follows that bitmap.
        final BitmapParams largeParams = Constants.calculateWidthAndHeightForSize(chosenBitmapParams, Constants.ImageSize.LARGE);

        Bitmap readBitmap = BitmapUtil.decodeSampledBitmapFromPath(bitmapData.getPathToImage(), (int) largeParams.getWidth(), (int) largeParams.getHeight());
        // Decoding from the file path comes first; a null result falls back to reading the content
        // URI.
        if (readBitmap == null) {
            try {
                BitmapFactory.Options bmpOptions = new BitmapFactory.Options();
                bmpOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
                readBitmap = BitmapUtil.getBitmapFromUri(
                        bitmapData.getFileUri(), bmpOptions, bitmapData.getContentResolver(), (int) Constants.getImageEffectPageSize());
                // The URI result is first forced to a square of the effect page size, then
                // rescaled below to the large size like the path result.
                readBitmap = Bitmap.createScaledBitmap(readBitmap, (int) Constants.getImageEffectPageSize(), (int) Constants.getImageEffectPageSize(), true);
            } catch (final IOException e) {
                e.printStackTrace();
                // doInBackground then falls back to the passed bitmap.
                throw e;
            }
        }

        readBitmap = Bitmap.createScaledBitmap(readBitmap, (int) largeParams.getWidth(), (int) largeParams.getHeight(), true);

        effectManager.setLargeBitmap(readBitmap);

        return readBitmap;
    }

	public void setSavedBitmapData(SavedBitmapData savedBitmapData) {
		this.savedBitmapData = savedBitmapData;
	}

	public void setEffectManager(EffectManager<T> effectManager) {
		this.effectManager = effectManager;
	}
}
