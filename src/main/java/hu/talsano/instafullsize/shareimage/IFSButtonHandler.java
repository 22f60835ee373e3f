/*
 * Wires the effect page's gallery, more-apps, share, save and Instagram buttons and runs what each
 * one does. Share, save and Instagram first log the chosen filter. shouldShowPopup then decides
 * between an unlock dialog and an IFSSaveImageTask that renders the chosen effects onto the bitmap
 * from BitmapDataProvider. When the task reports the saved image's URI, a listener shares it,
 * posts it to Instagram or shows a saved popup, and for share and save it also asks the media
 * scanner to index the file. The save-task and sharer factories are protected so subclasses can
 * replace them.
 */
package hu.talsano.instafullsize.shareimage;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import hu.alnonor.common.effectpage.SavedBitmapData;
import hu.alnonor.common.effectpage.saveimage.ImageSaveTask;
import hu.alnonor.common.effectpage.shareimage.ImageSharer;
import hu.alnonor.common.listpage.UnlockType;
import hu.alnonor.common.listpage.purchases.inapp.InAppPaymentsManager;
import hu.alnonor.common.moreapps.MoreAppsPage;
import hu.alnonor.common.util.GAnalyticsHelper;
import hu.alnonor.common.util.popups.PopupHandler;
import hu.alnonor.common.util.popups.PopupUtil;
import hu.talsano.instafullsize.R;
import hu.talsano.instafullsize.effects.IFSChosenEffects;
import hu.talsano.instafullsize.gallery.CameraClickHandler;

public class IFSButtonHandler implements CameraClickHandler {
    public static final int CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE = 100;
    /**
     * Request code for the gallery chooser; the activity receives the picked image under this code
     * in onActivityResult.
     */
    public static final int SELECT_PICTURE = 2;
    public static final int MEDIA_TYPE_IMAGE = 1;
    private final Activity trackerActivity;
    private final MoreAppsPage moreAppsPage;
    private final InAppPaymentsManager inAppPaymentsManager;
    private final IFSChosenEffects chosenEffects;
    private final PopupHandler popupHandler;
    private final PopupUtil popupUtil;
    private final BitmapDataProvider bitmapDataProvider;
    /**
     * Created lazily by createImageSharer and reused for every share.
     */
    private IFSImageSharer ifsImageSharer;

    public IFSButtonHandler(PopupUtil popupUtil, Activity tracker, MoreAppsPage moreAppsPage,
                            InAppPaymentsManager inAppPaymentsManager, IFSChosenEffects chosenEffects,
                            PopupHandler popupHandler, BitmapDataProvider bitmapDataProvider) {
        this.popupUtil = popupUtil;
        this.trackerActivity = tracker;
        this.moreAppsPage = moreAppsPage;
        this.inAppPaymentsManager = inAppPaymentsManager;
        this.chosenEffects = chosenEffects;
        this.popupHandler = popupHandler;
        this.bitmapDataProvider = bitmapDataProvider;
    }

    /**
     * Must run after the activity's layout is set, because each findViewById result is used
     * without a null check.
     */
    public void initButtonListeners() {
        View photosButton = trackerActivity.findViewById(R.id.photosButton);
        photosButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onGalleryButtonClicked();
                    }
                });

        View moreappsButton = trackerActivity.findViewById(R.id.moreappsButton);
        moreappsButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        GAnalyticsHelper.trackEvent(trackerActivity, GAnalyticsHelper.Category.EffectPage,
                                GAnalyticsHelper.Action.ButtonPressed, "More apps button", null);
                        moreAppsPage.slideUp();
                    }
                });

        View shareButton = trackerActivity.findViewById(R.id.shareButton);
        shareButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onShareButtonClickEvent();
                    }
                });

        View saveButton = trackerActivity.findViewById(R.id.saveButton);
        saveButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onSaveButtonClick();
                    }
                });

        // Without Instagram installed, the button is hidden and gets no listener.
        if (ImageSharer.hasInstagramApp(trackerActivity.getPackageManager())) {
            View instaButton = trackerActivity.findViewById(R.id.toInstaButton);
            instaButton.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onInstagramClick();
                        }
                    });
        } else {
            trackerActivity.findViewById(R.id.toInstaButton).setVisibility(View.GONE);
        }
    }

    /**
     * Example: with no background item chosen this gives true; a locked item with the pro pack
     * unbought gives true; an unlocked item, or a locked one after purchase, gives false.
     */
    private boolean shouldShowPopup() {
        boolean shouldShowPopup = chosenEffects.getBackgroundItem() != null &&
                chosenEffects.getBackgroundItem().isLockFeature() &&
                !inAppPaymentsManager.isProPackBought();
        // A null background item also forces the unlock dialog.
        return shouldShowPopup || chosenEffects.getBackgroundItem() == null;
    }

    @Override
    public void onCameraButtonClicked(View v) {
    }

    /**
     * Folder name that IFSImageSaver uses as its save directory.
     */
    public static String getDirectoryNameToSave() {
        return "InstaFullSize";
    }

    public void onGalleryButtonClicked() {
        GAnalyticsHelper.trackEvent(trackerActivity, GAnalyticsHelper.Category.GalleryBrowser,
                GAnalyticsHelper.Action.ButtonPressed, "Gallery", null);
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        trackerActivity.startActivityForResult(Intent.createChooser(intent, "Select Picture"), SELECT_PICTURE);
    }

    private void onInstagramClick() {
        trackImageItemsAnalytics();
        if (shouldShowPopup()) {
            GAnalyticsHelper.trackEvent(trackerActivity, GAnalyticsHelper.Category.EffectPage,
                    GAnalyticsHelper.Action.ButtonPressed, "InstaShare with locked bg", null);
            popupHandler.popupUnlockDialog(UnlockType.BUYABLE);
        } else {
            GAnalyticsHelper.trackEvent(trackerActivity, GAnalyticsHelper.Category.EffectPage,
                    GAnalyticsHelper.Action.ButtonPressed, "InstaShare with unlocked bg", null);
            // The Instagram path uses a fresh sharer instead of the cached one and sends no
            // media-scanner broadcast.
            final ImageSharer sharer = new IFSImageSharer();
            ImageSaveTask<IFSChosenEffects> task = createImageSaveTask(trackerActivity,
                    trackerActivity.getContentResolver());

            task.setImageSavedListener(new ImageSaveTask.ImageSavedListener() {
                @Override
                public void onImageSaved(Uri imageUri) {
                    sharer.shareOnInstagram(imageUri, trackerActivity);
                }
            });
            task.setChosenEffects(chosenEffects);
            // The task runs asynchronously; the listener above fires with the saved file's URI.
            task.execute(new SavedBitmapData[]{bitmapDataProvider.getBitmapData()});
        }
    }

    protected void onShareButtonClickEvent() {
        trackImageItemsAnalytics();
        shareChosenImage();
    }

    protected void shareChosenImage() {
        if (shouldShowPopup()) {
            GAnalyticsHelper.trackEvent(trackerActivity, GAnalyticsHelper.Category.EffectPage,
                    GAnalyticsHelper.Action.ButtonPressed, "Share with locked bg", null);
            popupHandler.popupUnlockDialog(UnlockType.BUYABLE);
        } else {
            GAnalyticsHelper.trackEvent(trackerActivity, GAnalyticsHelper.Category.EffectPage,
                    GAnalyticsHelper.Action.ButtonPressed, "Share with unlocked bg", null);
            final ImageSharer sharer = createImageSharer();
            IFSSaveImageTask shareTask = createImageSaveTask(trackerActivity,
                    trackerActivity.getContentResolver());
            shareTask.setImageSavedListener(new ImageSaveTask.ImageSavedListener() {
                @Override
                public void onImageSaved(Uri imageUri) {
                    sharer.shareImage(imageUri, trackerActivity);
                    // Shares the saved file first and then has it indexed.
                    galleryAddPic(imageUri);
                }
            });
            shareTask.setChosenEffects(chosenEffects);
            shareTask.execute(new SavedBitmapData[]{bitmapDataProvider.getBitmapData()});
        }
    }

    protected void onSaveButtonClick() {
        trackImageItemsAnalytics();
        saveChosenImage();
    }

    protected void saveChosenImage() {
        if (shouldShowPopup()) {
            GAnalyticsHelper.trackEvent(trackerActivity, GAnalyticsHelper.Category.EffectPage,
                    GAnalyticsHelper.Action.ButtonPressed, "Save with locked bg", null);
            popupHandler.popupUnlockDialog(UnlockType.BUYABLE);
        } else {
            GAnalyticsHelper.trackEvent(trackerActivity, GAnalyticsHelper.Category.EffectPage,
                    GAnalyticsHelper.Action.ButtonPressed, "Save with unlocked bg", null);
            // A new task is created for each save.
            IFSSaveImageTask task = createImageSaveTask(trackerActivity, trackerActivity.getContentResolver());

            task.setImageSavedListener(new ImageSaveTask.ImageSavedListener() {
                @Override
                public void onImageSaved(Uri imageUri) {
                    String path = imageUri.getPath();
                    // Keeps the leading slash: /x/y/a.jpg becomes /a.jpg, and the popup shows
                    // sdcard/Pictures/a.jpg. A path without '/' makes substring(-1) throw.
                    path = path.substring(path.lastIndexOf('/'));
                    // The directory shown is fixed text and is not taken from the URI.
                    String directoryName = "sdcard/Pictures";
                    popupUtil.imageSavedPopup(directoryName + path);
                    galleryAddPic(imageUri);
                }
            });
            task.setChosenEffects(chosenEffects);
            task.execute(new SavedBitmapData[]{bitmapDataProvider.getBitmapData()});
        }
    }

    private void galleryAddPic(Uri imageUri) {
        // Broadcasting the URI to the media scanner lets the gallery list the new file.
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        mediaScanIntent.setData(imageUri);
        trackerActivity.sendBroadcast(mediaScanIntent);
    }

    protected void trackImageItemsAnalytics() {
        //track filter
        String actualFilterName = chosenEffects.getFilterItem().getReadableName();
        GAnalyticsHelper.trackEvent(trackerActivity, GAnalyticsHelper.Category.GalleryBrowser,
                GAnalyticsHelper.Action.ImageFinalizeFilter, actualFilterName, null);
    }

    protected IFSSaveImageTask createImageSaveTask(Context context, ContentResolver resolver) {
        return new IFSSaveImageTask(context, resolver);
    }

    /**
     * Lazily creates the shared sharer on first use and returns the same one after that.
     */
    protected IFSImageSharer createImageSharer() {
        if (ifsImageSharer == null) {
            ifsImageSharer = new IFSImageSharer();
        }
        return ifsImageSharer;
    }
}
