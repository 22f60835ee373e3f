/*
 * Runs an effect-page save off the UI thread. A progress dialog is shown first; the background
 * step then reads the chosen image at save size, applies the chosen filter and the subclass's
 * transformer, and writes the result through the subclass's saver. Once the Uri comes back, the
 * dialog is dismissed and the listener is told. The effects, the temp flag and the listener are
 * plain fields set on the task before execute. The effects must be set, since the background step
 * dereferences them.
 */
package hu.alnonor.common.effectpage.saveimage;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;

import hu.alnonor.common.effectpage.ChosenEffects;
import hu.alnonor.common.effectpage.SavedBitmapData;
import hu.alnonor.common.effectpage.filters.Filter;
import hu.alnonor.common.transformer.ImageTransformer;
import hu.alnonor.common.util.Constants;
import hu.alnonor.common.util.image.BitmapParams;
import hu.alnonor.common.util.image.BitmapUtil;

import java.io.IOException;

public abstract class ImageSaveTask<T extends ChosenEffects> extends AsyncTask<SavedBitmapData, Void, Uri> {

    public interface ImageSavedListener {

        void onImageSaved(Uri result);
    }

    /**
     * False by default, which gives a timestamped file that is also inserted into MediaStore; true
     * writes the fixed temp name and skips that insert.
     */
    private boolean isTempImage = false;

    private final Context context;
    private final ContentResolver contentResolver;

    private ProgressDialogDisplayer dialogDisplayer;
    private ImageSavedListener imageSavedListener;
    /**
     * Read only in doInBackground, so it has to be set through setChosenEffects before execute, or
     * the filter lookup throws a NullPointerException.
     */
    private T chosenEffects;

    public ImageSaveTask(Context context, ContentResolver contentResolver) {
        this.context = context;
        this.contentResolver = contentResolver;
    }

    public void setImageSavedListener(ImageSavedListener imageSavedListener) {
        this.imageSavedListener = imageSavedListener;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Created here on the UI thread and dismissed in onPostExecute, which is why it is kept in
        // a field.
        dialogDisplayer = new ProgressDialogDisplayer(context);
        dialogDisplayer.showProgressDialog("Preparing for share...");
    }

    @Override
    protected Uri doInBackground(SavedBitmapData... params) {
        // Asks for a collection before the large bitmaps are allocated; the runtime is free to
        // ignore the request.
        Runtime.getRuntime().gc();

        // Only the first argument is read; any further SavedBitmapData passed to execute is
        // ignored. A null return here reaches onPostExecute, which then skips the listener.
        Bitmap largeEffectedBitmap = readSavedBitmap(params[0]);
        if (largeEffectedBitmap == null) {
            return null;
        }
        Filter filter = this.chosenEffects.getFilterItem().getFilter();

        // The shared effects object is switched to SAVE before the transformer is built from it,
        // and the change stays on that object after this task ends.
        this.chosenEffects.setTransformSize(ChosenEffects.TransformSize.SAVE);
        // The filter runs first and the transformer second, each replacing the bitmap reference
        // with its output.
        largeEffectedBitmap = filter.applyFilterToBitmap(largeEffectedBitmap);

        ImageTransformer<? extends ChosenEffects> imageTransformer = createImageTransformer(this.chosenEffects);
        largeEffectedBitmap = imageTransformer.transformBitmap(largeEffectedBitmap);

        ImageSaver imageSaver = createImageSaver();
        Uri pathOfImage = null;
        if (isTempImage) {
            pathOfImage = imageSaver.saveTempImageToSDCard(largeEffectedBitmap, context, contentResolver);
        } else {
            pathOfImage = imageSaver.saveImageToSDCard(largeEffectedBitmap, context, contentResolver);
        }
        return pathOfImage;
    }

    /**
     * Runs on the UI thread. The listener is optional and is told only of a saved image: a null
     * Uri means that reading or writing failed.
     */
    @Override
    protected void onPostExecute(Uri result) {
        super.onPostExecute(result);
        dialogDisplayer.dismissProgressDialog();

        if (imageSavedListener != null && result != null) {
            imageSavedListener.onImageSaved(result);
        }
    }

    /**
     * Target size comes from the saved width and height, scaled by the longer side of the source
     * file's real bounds. If decoding from the path yields nothing, the image is read from its
     * content Uri at effect-page size, then scaled to the target. Null when neither can be read.
     */
    protected Bitmap readSavedBitmap(SavedBitmapData savedBitmapData) {
        BitmapParams chosenBitmapParams = new BitmapParams();
        chosenBitmapParams.setHeight(savedBitmapData.getHeight());
        chosenBitmapParams.setWidth(savedBitmapData.getWidth());

        float largerSize = getLargerSizeOfImage(savedBitmapData);

        // The saved width and height are scaled against the larger side; the result is both the
        // decode hint below and the final output size.
        BitmapParams largeParams = Constants.calculateWidthAndHeightForSaveSize(chosenBitmapParams, largerSize);

        // A null result from the path decode leads to the Uri fallback.
        Bitmap readBitmap = BitmapUtil.decodeSampledBitmapFromPath(savedBitmapData.getPathToImage(), (int) largeParams.getWidth(), (int) largeParams.getHeight());
        if (readBitmap == null) {
            try {
                BitmapFactory.Options bmpOptions = new BitmapFactory.Options();
                // ARGB_8888 keeps full colour and alpha for the Uri decode.
                bmpOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
                readBitmap = BitmapUtil.getBitmapFromUri(savedBitmapData.getFileUri(), bmpOptions, savedBitmapData.getContentResolver(), (int) Constants.getImageEffectPageSize());
                readBitmap = Bitmap.createScaledBitmap(readBitmap, (int) Constants.getImageEffectPageSize(), (int) Constants.getImageEffectPageSize(), true);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // Whichever branch produced the bitmap, it is scaled once more here so the result matches
        // largeParams exactly.
        return readBitmap == null ? null : Bitmap.createScaledBitmap(readBitmap, (int) largeParams.getWidth(), (int) largeParams.getHeight(), true);
    }

    /**
     * Decodes only the bounds, not the pixels, and returns the longer side: a 4000x3000 source
     * gives 4000. A path takes priority; with no path, the file Uri is opened through this task's
     * own context resolver rather than the one held in savedBitmapData.
     */
    protected float getLargerSizeOfImage(SavedBitmapData savedBitmapData) {
        BitmapFactory.Options options;
        if (savedBitmapData.getPathToImage() != null) {
            options = BitmapUtil.getBmpFactoryOptsWithJustDecodeBoundsForSize(savedBitmapData.getPathToImage());
        } else {
            options = BitmapUtil.getBmpFactoryOptsWithJustDecodeBoundsForSize(savedBitmapData.getFileUri(), this.getContext().getContentResolver());
        }
        return options.outWidth > options.outHeight ? options.outWidth : options.outHeight;
    }

    public boolean isTempImage() {
        return isTempImage;
    }

    public void setTempImage(boolean tempImage) {
        isTempImage = tempImage;
    }

    public void setChosenEffects(T chosenEffects) {
        this.chosenEffects = chosenEffects;
    }

    /**
     * Called once per run inside doInBackground, on the background thread, with the same effects
     * object that was just set to SAVE.
     */
    protected abstract ImageTransformer<T> createImageTransformer(T chosenEffects);

    /**
     * Called once per run on the background thread; its getDirectoryToSave and getFilenamePrefix
     * decide the file names.
     */
    protected abstract ImageSaver createImageSaver();

    protected Context getContext() {
        return context;
    }
}
