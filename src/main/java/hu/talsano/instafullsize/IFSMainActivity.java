/*
 * Runs the main editing screen. It sizes the preview and effect strips from the stored screen
 * size, then builds a gallery pager. Each bitmap the pager delivers is cached in scaled copies and
 * handed to the one shared effect manager. The first bitmap also starts the filter and background
 * tasks, builds the button handler, shows the tutorial and sets the colour backdrop. Later bitmaps
 * reset both strips to item 0 and reapply effects. Purchase updates come back through
 * purchaseHappened, and camera or picker results come through onActivityResult, which points the
 * gallery pager at the new image path.
 */
package hu.talsano.instafullsize;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import hu.alnonor.common.BitmapHolder;
import hu.alnonor.common.effectpage.EffectManager;
import hu.alnonor.common.effectpage.SavedBitmapData;
import hu.alnonor.common.effectpage.initializers.EffectPageInitializerTask;
import hu.alnonor.common.gallerybrowser.ExternalMediaHelper;
import hu.alnonor.common.gallerybrowser.ImageFadeView;
import hu.alnonor.common.listpage.purchases.PurchaseUpdateUIHook;
import hu.alnonor.common.listpage.purchases.inapp.InAppPaymentsManager;
import hu.alnonor.common.listpage.purchases.inapp.InappUI;
import hu.alnonor.common.moreapps.MoreAppsPage;
import hu.alnonor.common.util.Constants;
import hu.alnonor.common.util.FontProvider;
import hu.alnonor.common.util.GAnalyticsHelper;
import hu.alnonor.common.util.ViewSizeHelper;
import hu.alnonor.common.util.ViewUtil;
import hu.alnonor.common.util.image.BitmapParams;
import hu.alnonor.common.util.image.BitmapUtil;
import hu.alnonor.common.util.popups.DefaultPopupHandler;
import hu.alnonor.common.util.popups.PopupHandler;
import hu.alnonor.common.util.popups.PopupUtil;
import hu.talsano.instafullsize.background.BackgroundInitializerTask;
import hu.talsano.instafullsize.effects.IFSChosenEffects;
import hu.talsano.instafullsize.effects.IFSEffectManager;
import hu.talsano.instafullsize.effects.IFSImageTransformer;
import hu.talsano.instafullsize.filter.IFSFilterInitializerTask;
import hu.talsano.instafullsize.gallery.ActualBitmapDataProvider;
import hu.talsano.instafullsize.gallery.CameraClickHandler;
import hu.talsano.instafullsize.gallery.GalleryPager;
import hu.talsano.instafullsize.gallery.ImageClickListener;
import hu.talsano.instafullsize.gallery.OnGalleryLoadListener;
import hu.talsano.instafullsize.purchases.IFSInAppPaymentsManager;
import hu.talsano.instafullsize.shareimage.IFSButtonHandler;
import hu.talsano.instafullsize.util.AverageBitmapColor;
import hu.talsano.instafullsize.util.IFSConstants;
import hu.talsano.instafullsize.util.IFSMoreAppsPage;
import hu.talsano.instafullsize.util.IFSViewSizeHelper;

import java.util.Random;

/**
 * The activity is its own image-click, camera-click, font and purchase-update listener, so the
 * gallery pager, payments manager and button handler all call back into this one instance.
 */
public class IFSMainActivity extends Activity implements PurchaseUpdateUIHook, ImageClickListener, FontProvider, CameraClickHandler {
    private IFSChosenEffects chosenEffects;
    private IFSImageTransformer imageTransformer;
    private GalleryPager galleryPager;
    private EffectPageInitializerTask<IFSChosenEffects> initTask;
    private IFSEffectManager effectManager;
    private IFSFilterInitializerTask filterTask;
    private BackgroundInitializerTask bgTask;
    private boolean isProBought;
    private InAppPaymentsManager inAppPaymentsManager;
    private PopupUtil popupUtil;
    private PopupHandler popupHandler;
    /**
     * Created on the first loaded bitmap and passed to the button handler; later bitmaps update it
     * through refreshData instead of replacing it, so the handler keeps seeing current data.
     */
    private ActualBitmapDataProvider actualBitmapDataProvider;

    protected MoreAppsPage moreAppsPage;
    /**
     * Set to true only at the end of the first bitmap's UI-thread setup. It chooses between the
     * one-time setup branch and the refresh branch in onBitmapLoaded, and it gates onImageClick.
     */
    boolean isInitHappened = false;
    Uri fileUri;
    /**
     * One generator is shared by the background and filter randomization, so both draws come from
     * the same sequence.
     */
    protected Random random = new Random();
    private Typeface helveticaNeueLight;
    private Typeface helveticaNeueNormal;
    /**
     * Counts the tutorial images still to show: the tap image at 2, the swipe image at 1, and the
     * tutorial is hidden at 0.
     */
    private int tutorialScreensToShow = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view must be set before either path below, because both look up
        // R.id.imagelayout.
        setContentView(getPageLayoutId());

        // A stored width or height of 50 px or less counts as not yet measured, so initialization
        // waits until the layout has real dimensions.
        if (Constants.getScreenHeight() <= 50 || Constants.getScreenWidth() <= 50) {
            setupScreenWidthHeight();
        }
        else {
            initActivity();
        }
    }

    protected void setupScreenWidthHeight() {

        final View layout = findViewById(R.id.imagelayout);
        // The posted runnable runs on the UI thread after the queued layout pass, so getWidth and
        // getHeight return laid-out sizes rather than 0.
        layout.post(new Runnable() {
            @Override
            public void run() {
                Constants.setScreenWidth(layout.getWidth());
                Constants.setScreenHeight(layout.getHeight());

                initActivity();
            }
        });

    }

    private int getPageLayoutId() {
        return R.layout.effectpagelayout;
    }

    /**
     * The payments manager must exist first: the pro-button listener, getEffectManager and both
     * initializer tasks read inAppPaymentsManager, and the button handler needs popupUtil and
     * popupHandler.
     */
    protected void initActivity() {
        setupInAppPaymentsManager();

        createProLayoutListener();

        moreAppsPage = createMoreAppsPage(this);

        setupSquareHeightViews();

        initGallery();
    }

    protected MoreAppsPage createMoreAppsPage(Activity starterActivity) {
        return new IFSMoreAppsPage(findViewById(R.id.moreappslayout), starterActivity);
    }

    protected void setupSquareHeightViews() {
        View imageLayout = findViewById(R.id.imagelayout);

        ViewSizeHelper sizeHelper = createViewSizeHelper();
        setViewSizeToFitScreen(imageLayout, sizeHelper);

        setupEffectPagerHeight(imageLayout.getResources());
    }

    protected IFSViewSizeHelper createViewSizeHelper() {
        return new IFSViewSizeHelper();
    }

    /**
     * Requests a square with the screen width on both sides and lets the helper turn it into final
     * view dimensions; for example, a 1080 px wide screen asks for 1080x1080 before the helper
     * adjusts it.
     */
    protected void setViewSizeToFitScreen(View viewToResize, ViewSizeHelper sizeHelper) {
        BitmapParams bitmapParams = new BitmapParams();
        bitmapParams.setHeight(Constants.getScreenWidth());
        bitmapParams.setWidth(Constants.getScreenWidth());

        BitmapParams computedParams = sizeHelper.computeViewParams(getResources(), bitmapParams);

        ViewGroup.LayoutParams params = viewToResize.getLayoutParams();
        params.width = (int) computedParams.getWidth();
        params.height = (int) computedParams.getHeight();
        viewToResize.setLayoutParams(params);

    }

    protected void setupEffectPagerHeight(Resources resources) {
        // With N = EFFECTS_NUMBER_ON_SCREEN, each strip item gets 1/N of the screen, minus its
        // share of the N-1 gaps between items.
        float scaleRatio = 1f/Constants.EFFECTS_NUMBER_ON_SCREEN;
        int allOffset = resources.getDimensionPixelSize(R.dimen.effectitem_padding) * (Constants.EFFECTS_NUMBER_ON_SCREEN - 1);
        // The negation and division are integer operations before the float conversion, so the
        // result truncates toward zero: with N = 4 and a 10 px padding, allOffset is 30 and the
        // correction is -7, not -7.5.
        float correctionPixels = -allOffset/Constants.EFFECTS_NUMBER_ON_SCREEN;

        ViewUtil.resizeViewToSetHeightAsScreen(findViewById(R.id.effectPager), scaleRatio, correctionPixels);

        ViewUtil.resizeViewToSetHeightAsScreen(findViewById(R.id.bgPager), scaleRatio, correctionPixels);

        // The squares above and below use the same ratio and correction, so they match the height
        // of one strip item.
        ViewUtil.resizeViewToScreenWidthSquare(findViewById(R.id.uppersquare), scaleRatio, correctionPixels);
        ViewUtil.resizeViewToScreenWidthSquare(findViewById(R.id.belowsquare), scaleRatio, correctionPixels);

    }

    private void initGallery() {
        ViewPager viewPager = (ViewPager) findViewById(R.id.galleryPager);
        GalleryPager.GalleryPagerBuilder builder = new GalleryPager.GalleryPagerBuilder();
        builder.withImageClickListener(this);
        builder.withNoPhotosFoundTextView((TextView) findViewById(R.id.nophotosfoundTextView));
        builder.withPagerView(viewPager);
        OnGalleryLoadListener onGalleryLoadListener = new OnGalleryLoadListener() {
            @Override
            public void onBitmapLoaded(final Bitmap bitmap) {
                // The full loaded bitmap is stored as the small bitmap. A centre-cropped square
                // scaled to the extra-small size is stored too, and it must be in place before the
                // filter task runs, because the filter previews are built from it.
                BitmapHolder.setSmallBitmap(bitmap);
                Bitmap smallSquare = BitmapUtil.cropCenterSquare(bitmap);
                Bitmap extraSmallBitmap = Bitmap.createScaledBitmap(smallSquare, Constants.getExtraSmallImageSize(), Constants.getExtraSmallImageSize(), true);
                BitmapHolder.setExtraSmallBitmap(extraSmallBitmap);


                // This runs for every delivered bitmap, so the shared manager always holds the
                // current image and target view.
                initEffectManager(bitmap, galleryPager.getChosenImageView());
                final String imagePath = galleryPager.getChosenImagePath();
                if (!isInitHappened) {
                    // getEffectManager returns the one cached manager, so the filter task, the
                    // background task and the effectManager field all refer to the same instance,
                    // which exists after this call.
                    createBitmapInitTask(bitmap, getEffectManager(getChosenEffects()));

                    initFilterEffectItems(getEffectManager(getChosenEffects()));
                    initBackgroundEffectItems(effectManager);

                    // The image path is used both as the path and, parsed, as the URI, together
                    // with the loaded bitmap's own width and height.
                    actualBitmapDataProvider = new ActualBitmapDataProvider(imagePath, Uri.parse(imagePath), bitmap.getWidth(), bitmap.getHeight(), getContentResolver());

                    // runOnUiThread runs the block at once if already on the UI thread and queues
                    // it otherwise. isInitHappened is set last, after the button handler and
                    // tutorial are in place.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            IFSButtonHandler buttonHandler = createButtonHandler();
                            // From here on, camera clicks go to the button handler instead of this
                            // activity.
                            galleryPager.setCameraClickHandler(buttonHandler);
                            initAverageColorBackground(bitmap);

                            setupTutorialImage();

                            isInitHappened = true;
                        }
                    });

                }
                else {
                    // For later images, the backdrop crossfades to the new average colour, and the
                    // chosen effects go back to the first filter and background item.
                    setAverageColorBackground(bitmap);
                    getChosenEffects().setFilterItem(filterTask.getItemAtPosition(0));
                    getChosenEffects().setBackgroundItem(bgTask.getItemAtPosition(0));
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The strips are scrolled back to item 0 on the UI thread to match the
                            // reset choices.
                            bgTask.selectItem(0);
                            filterTask.selectItem(0);
                        }
                    });
                    // Reapplies the reset combination, and then rebuilds the filter previews from
                    // the new extra-small copy stored above.
                    effectManager.multipleChosen(getChosenEffects());
                    filterTask.notifyBitmapChanged(BitmapHolder.getExtraSmallBitmap());
                    actualBitmapDataProvider.refreshData(imagePath, Uri.parse(imagePath), bitmap.getWidth(), bitmap.getHeight());
                }
            }

            @Override
            public void onGalleryLoaded() {
            }
        };

        builder.withOnGalleryLoadListener(onGalleryLoadListener);
        galleryPager = builder.build();
        // Until the first bitmap finishes setup, camera clicks are handled by
        // onCameraButtonClicked here.
        galleryPager.setCameraClickHandler(this);
        galleryPager.initialize();

        // Tapping the pager itself randomizes effects too, but only once init has happened: before
        // that, bgTask and filterTask are still null.
        viewPager.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onImageClick();
            }
        });

    }

    /**
     * This needs actualBitmapDataProvider, popupUtil and the payments manager to exist already;
     * the first-load path creates the provider just before it posts this call.
     */
    protected IFSButtonHandler createButtonHandler() {
        IFSButtonHandler buttonHandler = new IFSButtonHandler(popupUtil, this, moreAppsPage, inAppPaymentsManager, getChosenEffects(), popupHandler, actualBitmapDataProvider);

        buttonHandler.initButtonListeners();
        return buttonHandler;
    }

    protected void initEffectManager(Bitmap savedBitmap, ImageFadeView imageView) {
        EffectManager<IFSChosenEffects> effectManager = getEffectManager(getChosenEffects());
        effectManager.setBitmap(savedBitmap);
        effectManager.setImageView(imageView);
    }

    /**
     * The pro state is read once, when the task is created; purchases made later reach the task
     * through purchaseHappened.
     */
    protected void initFilterEffectItems(IFSEffectManager effectManager) {
        ViewPager effectPager = (ViewPager) findViewById(R.id.effectPager);

        filterTask = new IFSFilterInitializerTask(getLayoutInflater());
        filterTask.setEffectManager(effectManager);
        filterTask.setEffectPager(effectPager);
        filterTask.setProBought(inAppPaymentsManager.isProPackBought());
        filterTask.execute(BitmapHolder.getExtraSmallBitmap());

    }

    protected void createBitmapInitTask(Bitmap savedBitmap, IFSEffectManager effectManager) {
        initTask = new EffectPageInitializerTask<IFSChosenEffects>(savedBitmap);
        initTask.setEffectManager(effectManager);
        initTask.setSavedBitmapData(new SavedBitmapData(null, null, getContentResolver()));
    }

    private void initBackgroundEffectItems(IFSEffectManager effectManager) {
        ViewPager bgPager = (ViewPager) findViewById(R.id.bgPager);

        // Unlike the filter task, the background task takes the chosen effects directly and is
        // executed without a bitmap argument.
        bgTask = new BackgroundInitializerTask(getLayoutInflater(), getChosenEffects());
        bgTask.setProBought(inAppPaymentsManager.isProPackBought());
        bgTask.setEffectManager(effectManager);
        bgTask.setBgPager(bgPager);
        bgTask.execute();
    }

    private void createProLayoutListener() {
        View upgradeImage = findViewById(R.id.upgrade_image);
        upgradeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inAppPaymentsManager.onProButtonClicked(IFSMainActivity.this);
            }
        });
    }

    /**
     * Creates one manager for the whole activity. The argument is used only on first creation, and
     * every call copies the current pro flag from the payments manager, so
     * setupInAppPaymentsManager must have run before this.
     */
    protected IFSEffectManager getEffectManager(IFSChosenEffects chosenEffects) {
        if (effectManager == null) {
            effectManager = new IFSEffectManager(chosenEffects, getImageTransformer(), findViewById(R.id.upgrade_image));
        }
        effectManager.setProBought(inAppPaymentsManager.isProPackBought());
        return effectManager;
    }

    protected IFSChosenEffects getChosenEffects() {
        if (chosenEffects == null) {
            chosenEffects = new IFSChosenEffects();
        }
        return chosenEffects;
    }

    /**
     * The transformer is created once, but every call points it at the current chosen effects
     * again.
     */
    protected IFSImageTransformer getImageTransformer() {
        if (imageTransformer == null) {
            imageTransformer = new IFSImageTransformer(getResources());
        }
        imageTransformer.setChosenEffects(getChosenEffects());
        return imageTransformer;
    }

    /**
     * The popup handler needs both popupUtil and the payments manager, and the manager gets the
     * handler back afterwards. Registering this activity as a hook routes purchase updates to
     * purchaseHappened.
     */
    private void setupInAppPaymentsManager() {
        InappUI inappUI = new InappUI(this);
        popupUtil = new PopupUtil(this);
        SharedPreferences preferences = getSharedPreferences(getPrefsKey(), MODE_PRIVATE);
        inAppPaymentsManager = new IFSInAppPaymentsManager(inappUI, this, preferences);
        popupHandler = new DefaultPopupHandler(popupUtil, inAppPaymentsManager, this);
        inAppPaymentsManager.setPopupHandler(popupHandler);
        inAppPaymentsManager.addPurchaseUpdateUIHook(this);
    }

    public String getPrefsKey() {
        return IFSConstants.PREFS_KEY;
    }

    @Override
    public void purchaseHappened() {
        // Only a completed pro purchase changes anything. Each target is null-checked because this
        // may be called before the first bitmap has created the tasks or the effect manager.
        if (inAppPaymentsManager.isProPackBought()) {
            isProBought = true;
            if (bgTask != null) {
                bgTask.setProBought(true);
            }
            if (filterTask != null) {
                filterTask.setProBought(true);
            }
            if (effectManager != null) {
                effectManager.setProBought(true);
            }

            //disable the button forever
            findViewById(R.id.upgrade_image).setVisibility(View.GONE);
        }
    }

    private void initAverageColorBackground(Bitmap bitmap) {
        // The colour is computed on the calling thread, and only the view update is posted. The
        // fade view is initialized with this first colour; later images crossfade through
        // setAverageColorBackground.
        final int color = AverageBitmapColor.computeColorFromBitmap(bitmap);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ImageFadeView layout = (ImageFadeView) findViewById(R.id.faderView);
                layout.init(new ColorDrawable(color));
            }
        });
    }

    protected void setAverageColorBackground(Bitmap bitmap) {
        final int color = AverageBitmapColor.computeColorFromBitmap(bitmap);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ImageFadeView layout = (ImageFadeView) findViewById(R.id.faderView);
                layout.setNextDrawable(new ColorDrawable(color));
                layout.crossfade();
            } 
        });    
    }

    @Override
    public void onBackPressed() {
        // Back first closes the more-apps page, then advances a visible tutorial, and only
        // otherwise finishes the activity.
        if (moreAppsPage.isMoreAppsVisible()) {
            //make more apps page disappear with slide down
            GAnalyticsHelper.trackEvent(this, GAnalyticsHelper.Category.EffectPage, GAnalyticsHelper.Action.BackKeyOnDevice, "More Apps", null);
            moreAppsPage.slideDown();
        } else if (findViewById(R.id.tutorial) != null && findViewById(R.id.tutorial).getVisibility() != View.GONE) {
            GAnalyticsHelper.trackEvent(this, GAnalyticsHelper.Category.EffectPage, GAnalyticsHelper.Action.BackKeyOnDevice, "Tutorial", null);
            View tutorialView = findViewById(R.id.tutorial);
            // performClick runs the tutorial's own click listener, so back moves through the
            // tutorial screens exactly as a tap does.
            tutorialView.performClick();
        } else {
            GAnalyticsHelper.trackEvent(this, GAnalyticsHelper.Category.EffectPage, GAnalyticsHelper.Action.BackKeyOnDevice, "Finish", null);
            finish();
        }
    }

    @Override
    public void onCameraButtonClicked(View v) {
        GAnalyticsHelper.trackEvent(this, GAnalyticsHelper.Category.GalleryBrowser, GAnalyticsHelper.Action.ButtonPressed, "Camera", null);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The output URI is kept in fileUri so that
        // onActivityResult can locate the photo.
        fileUri = ExternalMediaHelper.getOutputMediaFileUri(IFSButtonHandler.MEDIA_TYPE_IMAGE, this, IFSButtonHandler.getDirectoryNameToSave());

        intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);

        // The result arrives in onActivityResult under the capture request code.
        startActivityForResult(intent, IFSButtonHandler.CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE);
    }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        String pathToImage;

        // Purchase-flow results go to the payments manager whatever their resultCode; every other
        // request acts only on RESULT_OK.
        if (requestCode == IFSInAppPaymentsManager.RC_REQUEST) {
            inAppPaymentsManager.handleActivityResult(requestCode, resultCode, data);
        } else {
            if (resultCode == RESULT_OK) {

                if (requestCode == IFSButtonHandler.CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE) {
                    // fileUri can be null here, for example if the activity was recreated while
                    // the camera was open. The camera's file is then named again, without the
                    // output helper, which would delete it.
                    if (fileUri == null) {
                        fileUri = ExternalMediaHelper.getCameraFileUri(IFSButtonHandler.getDirectoryNameToSave());
                    }

                    // The gallery pager receives the file path, not the URI.
                    pathToImage = fileUri.getPath();
                    tryToSetGalleryPagerPath(pathToImage);

                }
                else if (requestCode == IFSButtonHandler.SELECT_PICTURE) {
                    // For a picked image, fileUri is reused for the returned URI, which the helper
                    // resolves to a path; a result with no URI is ignored.
                    fileUri = data.getData();
                    if (fileUri != null) {

                        pathToImage = ExternalMediaHelper.getPath(fileUri, this, getContentResolver(), IFSButtonHandler.getDirectoryNameToSave());

                        tryToSetGalleryPagerPath(pathToImage);
                    }
                }
            }
            else if (resultCode == RESULT_CANCELED) {
                GAnalyticsHelper.trackEvent(this, GAnalyticsHelper.Category.GalleryBrowser, GAnalyticsHelper.Action.Miscellaneous, "User cancelled OnActivityResult", null);
            }
        }


    }

    /**
     * galleryPager exists only after initActivity has run, which may be deferred to a posted
     * runnable; a result that arrives earlier is dropped.
     */
    protected void tryToSetGalleryPagerPath(String pathToImage) {
        if (galleryPager != null) {
            galleryPager.setChosenBitmapPath(pathToImage, false);
        }
    }

    /**
     * Randomizes in place: the returned object is the activity's single chosenEffects, with the
     * background drawn before the filter from the shared generator.
     */
    protected IFSChosenEffects getRandomEffects() {
        IFSChosenEffects actualEffects = getChosenEffects();
        bgTask.randomizeBackground(actualEffects, random);
        filterTask.randomizeFilter(actualEffects, random);

        return actualEffects;
    }
    protected void chooseRandomEffects() {
        EffectManager<IFSChosenEffects> effectManager = getEffectManager(getChosenEffects());
        // A tap while the manager reports processing is dropped: nothing is tracked and no effects
        // change.
        if (!effectManager.isProcessing())
        {
            GAnalyticsHelper.trackEvent(this, GAnalyticsHelper.Category.EffectPage, GAnalyticsHelper.Action.ButtonPressed, "Randomize effects", null);
            IFSChosenEffects effects = getRandomEffects();
            effectManager.multipleChosen(effects);
        }
    }

    @Override
    public void onImageClick() {
        if (isInitHappened) {
            chooseRandomEffects();
        }
    }

    @Override
    public Typeface getHelveticaNeueLight() {
        // The font is loaded from assets on the first request and then cached, so every caller
        // shares one Typeface instance.
        if (helveticaNeueLight == null){
            helveticaNeueLight = Typeface.createFromAsset(getAssets(),"fonts/HelveticaNeueLight.ttf");
        }
        return helveticaNeueLight;
    }

    @Override
    public Typeface getHelveticaNeueNormal() {
        if (helveticaNeueNormal == null){
            helveticaNeueNormal = Typeface.createFromAsset(getAssets(),"fonts/HelveticaNeue.ttf");
        }
        return helveticaNeueNormal;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // inAppPaymentsManager is set only in initActivity, which may not have run if the activity
        // is destroyed while screen measurement is still pending.
        if (inAppPaymentsManager != null) {
            inAppPaymentsManager.disposeHelper();
        }
    }

    private void setupTutorialImage() {
        // Whether the tutorial is shown depends only on the seen flag stored under the app's
        // preferences key, so once it is stored the tutorial is removed on each later first load.
        SharedPreferences preferences = getSharedPreferences(getPrefsKey(), MODE_PRIVATE);
        boolean isTutorialSeen = isTutorialSeen(preferences);
        if (!isTutorialSeen) {
            fadeInTutorialView();
        }
        else {
            removeTutorialView();
        }

    }

    private void removeTutorialView() {
        final View tutorialView = findViewById(R.id.tutorial);
        // Layouts without a tutorial view skip both hiding and showing it.
        if (tutorialView != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    tutorialView.setVisibility(View.GONE);
                }
            });
        }

    }

    private void fadeInTutorialView() {
        final ImageView tutorialView = (ImageView) findViewById(R.id.tutorial);

        if (tutorialView != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The tap image is decoded and shown on the UI thread; the click listener
                    // below takes the tutorial through its later screens.
                    tutorialView.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.tutorial_tap));
                    tutorialView.setVisibility(View.VISIBLE);
                }
            });

            tutorialView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Starting from 2, the first click drops the count to 1 and swaps in the swipe
                    // image. The second click drops it to 0, hides the view and saves the seen
                    // flag.
                    tutorialScreensToShow--;
                    if (tutorialScreensToShow <= 0) {
                        removeTutorialView();

                        SharedPreferences preferences = getSharedPreferences(getPrefsKey(), MODE_PRIVATE);
                        setTutorialSeen(preferences);
                    } else if (tutorialScreensToShow == 1) {
                        tutorialView.setImageBitmap(BitmapFactory.decodeResource(getResources(),
                                R.drawable.tutorial_swipe));
                    }
                }
            });
        }
    }

    private boolean isTutorialSeen(SharedPreferences preferences) {
        return preferences.getBoolean(Constants.TUTORIAL_SEEN_KEY, false);
    }

    private void setTutorialSeen(SharedPreferences preferences) {
        SharedPreferences.Editor mEdit = preferences.edit();

        mEdit.putBoolean(Constants.TUTORIAL_SEEN_KEY, true);
        // commit writes synchronously on the click thread, and its success result is ignored.
        mEdit.commit();
    }
}
