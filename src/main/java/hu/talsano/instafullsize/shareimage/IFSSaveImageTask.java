/*
 * Save task that reads the stored image at save size and renders it with the app's transformer.
 * readSavedBitmap computes the target size and decodes a sampled bitmap from the file path; when
 * that yields nothing, it falls back to reading through the content resolver. createImageSaver and
 * createImageTransformer supply the IFS saver and a transformer holding the chosen effects.
 */
package hu.talsano.instafullsize.shareimage;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import hu.alnonor.common.effectpage.SavedBitmapData;
import hu.alnonor.common.effectpage.saveimage.ImageSaveTask;
import hu.alnonor.common.effectpage.saveimage.ImageSaver;
import hu.alnonor.common.transformer.ImageTransformer;
import hu.alnonor.common.util.Constants;
import hu.alnonor.common.util.image.BitmapParams;
import hu.alnonor.common.util.image.BitmapUtil;
import hu.talsano.instafullsize.effects.IFSChosenEffects;
import hu.talsano.instafullsize.effects.IFSImageTransformer;

import java.io.IOException;

public class IFSSaveImageTask extends ImageSaveTask<IFSChosenEffects> {

	public IFSSaveImageTask(Context context, ContentResolver contentResolver) {
		super(context, contentResolver);
	}

	@Override
	protected ImageSaver createImageSaver() {
		return new IFSImageSaver();
	}

	@Override
	protected ImageTransformer<IFSChosenEffects> createImageTransformer(IFSChosenEffects chosenEffects) {
		// A new transformer is built on each call, with the context's resources and the given
		// effects.
		IFSImageTransformer imageTransformer = new IFSImageTransformer(getContext().getResources());
		imageTransformer.setChosenEffects(chosenEffects);
		return imageTransformer;
	}

	@Override
	protected Bitmap readSavedBitmap(SavedBitmapData bitmapData){
		// The probe holds the original dimensions; Constants scales them to the save size using
		// the larger side.
		BitmapParams probe = new BitmapParams();
		probe.setHeight(bitmapData.getHeight());
		probe.setWidth(bitmapData.getWidth());

        float largerSize = getLargerSizeOfImage(bitmapData);

		BitmapParams realParams = Constants.calculateWidthAndHeightForSaveSize(probe, largerSize);

		Bitmap readBitmap = BitmapUtil.decodeSampledBitmapFromPath(bitmapData.getPathToImage(),
				(int)realParams.getWidth(), (int)realParams.getHeight());

		// Fallback for a null path decode: read through the URI and content resolver, then scale
		// to a square whose two sides both come from the original width.
		if (readBitmap == null) {
			try {
				BitmapFactory.Options bmpOptions = new BitmapFactory.Options();
				bmpOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
				readBitmap = BitmapUtil.getBitmapFromUri(bitmapData.getFileUri(), bmpOptions,
						bitmapData.getContentResolver(),
						(int) Constants.getImageSaveSize(
								bitmapData.getWidth()));
				readBitmap = Bitmap.createScaledBitmap(readBitmap,
						(int) Constants.getImageSaveSize(
								bitmapData.getWidth()),
								(int) Constants.getImageSaveSize(
										bitmapData.getWidth()),
										true);
			} catch (IOException e) {
				// On a read failure readBitmap stays null, and the method returns null.
				e.printStackTrace();
			}
		}
		// The final rescale brings either decode path to the exact target width and height.
		return readBitmap == null ? null : Bitmap.createScaledBitmap(readBitmap,
            (int) realParams.getWidth(), (int) realParams.getHeight(), true);


    }
}
