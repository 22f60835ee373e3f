package hu.alnonor.common.effectpage;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import hu.alnonor.common.BitmapHolder;
import hu.alnonor.common.BlurredBackgroundHelveticaActivity;
import hu.alnonor.common.R;
import hu.alnonor.common.cutpage.AnimationEndListener;
import hu.alnonor.common.cutpage.ImageViewAnimator;
import hu.alnonor.common.effectpage.filterchooser.FilterItemFactory;
import hu.alnonor.common.effectpage.initializers.DefaultFilterInitializerTask;
import hu.alnonor.common.effectpage.initializers.EffectPageInitializerTask;
import hu.alnonor.common.effectpage.initializers.FilterInitializerTask;
import hu.alnonor.common.effectpage.saveimage.ImageSaveTask;
import hu.alnonor.common.effectpage.saveimage.ImageSaveTask.ImageSavedListener;
import hu.alnonor.common.effectpage.shareimage.ImageSharer;
import hu.alnonor.common.gallerybrowser.ImageFadeView;
import hu.alnonor.common.listpage.ListFeaturesActivity;
import hu.alnonor.common.moreapps.MoreAppsPage;
import hu.alnonor.common.transformer.ImageTransformer;
import hu.alnonor.common.util.AnimateUtil;
import hu.alnonor.common.util.Constants;
import hu.alnonor.common.util.GAnalyticsHelper;
import hu.alnonor.common.util.ViewSizeHelper;
import hu.alnonor.common.util.ViewUtil;
import hu.alnonor.common.util.image.BitmapParams;
import hu.alnonor.common.util.popups.PopupUtil;

import java.util.Random;

/**
 * Base screen for applying filter and shape effects to the image picked earlier. Subclasses supply
 * the chosen-effects state, the effect manager, the transformer, save and share tasks, and the
 * page that the back key returns to.
 */
public abstract class ImageEffectActivity<T extends ChosenEffects> extends BlurredBackgroundHelveticaActivity {
	
	   protected Uri fileUri;
	   protected String pathToImage;
	   protected ImageFadeView image;
	   protected MoreAppsPage moreAppsPage;
	   boolean isProBought = false;
	   protected int squareleftToAnim;
	   protected int squaretopToAnim;
	   /** the bitmap that must be processed */
	   protected Bitmap savedBitmap;
	   int[] mColors;
	   protected Random random = new Random();
	   protected Parcelable listState;
	   private EffectPageInitializerTask<T> initTask;
	   private FilterInitializerTask<FilterItemFactory> filterTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(getPageLayoutId());
		initActivity();
	}

	protected void initActivity() {
		setBlurredBackground(findViewById(R.id.layout));
		// This must run before initImageView and the tasks, since they read pathToImage, fileUri
		// and the shape ids that it sets on the chosen effects.
		getIntentExtras();
		initImageView();
		initEffectManager();
		// Both tasks take the manager built from the current chosen effects. initEffectManager
		// must run first so that the manager already holds the bitmap and image view.
		createAndStartBitmapInitTask(getEffectManager(getChosenEffects()));
		initFilterEffectItems(getEffectManager(getChosenEffects()));
		// Runs the fade-in after a short post so that it happens once the layout has been set up,
		// not during onCreate.
		image.postDelayed(new Runnable() {
			public void run() {
				fadeInViews();
			}
		}, 5);
		moreAppsPage = createMoreAppsPage(this);
		setButtonListeners();
		// Uses savedBitmap for the image size, so it must come after initImageView.
		setupSquareHeightViews();
	}

	protected void initEffectManager() {
		EffectManager<T> effectManager = getEffectManager(getChosenEffects());
		effectManager.setBitmap(savedBitmap);
		effectManager.setImageView(image);
	}
	
	protected abstract EffectManager<T> getEffectManager(T chosenEffects);

	/**
	 * Inits the image with the bitmap from BitmapHolder.
	 */
	protected void initImageView() {
		image = (ImageFadeView)findViewById(R.id.image);
		// The small bitmap held by BitmapHolder is the one source for display, saving, sharing and
		// the init task. A null here fails at the size lookups further down.
		savedBitmap = BitmapHolder.getSmallBitmap();
		Bitmap transformedBitmap = getImageTransformer().transformBitmap(savedBitmap);
		image.init(new BitmapDrawable(getResources(), transformedBitmap));
	}

	protected abstract ImageTransformer<T> getImageTransformer();

	protected abstract MoreAppsPage createMoreAppsPage(Activity activity);

	protected int getPageLayoutId() {
		return R.layout.effectpagelayout;
	}
	
	@Override
	public void onStart() {
		super.onStart();
	    GAnalyticsHelper.activityStart(this);
	}
	
	protected void setupSquareHeightViews() {
		View imageLayout = findViewById(R.id.imagelayout);
		ViewSizeHelper sizeHelper = createViewSizeHelper();
		setViewSizeToFitScreen(imageLayout, sizeHelper);
		setupEffectPagerHeight(imageLayout.getResources()); 
	}
	
	/**
	 * Sets the height of the effect pager relative to the padding of child
	 * items. Sets the height of the effect pager to be 1/7 of the screen width
	 * decreased with the extra padding needed for the children.
	 * 
	 * Also resize the uppersquare layout to be the same width and height as the
	 * effectPager.
	 * 
	 * @param resources
	 *            the resources to get dimensions.
	 */
	protected void setupEffectPagerHeight(Resources resources) {
		float scaleRatio = 1f / Constants.EFFECTS_NUMBER_ON_SCREEN;
		int allOffset = resources.getDimensionPixelSize(R.dimen.effectitem_padding) * (Constants.EFFECTS_NUMBER_ON_SCREEN - 1);
		// Six paddings are spread across seven items, so each item gives up a seventh. This is
		// integer division, so with a padding of 10 px the 60 px total gives -8, not -8.57.
		float correctionPixels = -allOffset / Constants.EFFECTS_NUMBER_ON_SCREEN;
		ViewUtil.resizeViewToSetHeightAsScreen(findViewById(R.id.effectPager), scaleRatio, correctionPixels);
		ViewUtil.resizeViewToScreenWidthSquare(findViewById(R.id.uppersquare), scaleRatio, correctionPixels);
	}

	protected abstract ViewSizeHelper createViewSizeHelper();
	
	protected void setViewSizeToFitScreen(View view, ViewSizeHelper sizeHelper) {
		BitmapParams bitmapParams = new BitmapParams();
		bitmapParams.setHeight(savedBitmap.getHeight());
		bitmapParams.setWidth(savedBitmap.getWidth());
		BitmapParams computedParams = sizeHelper.computeViewParams(getResources(), bitmapParams);
		ViewGroup.LayoutParams params = view.getLayoutParams();
		params.width = (int)computedParams.getWidth();
		params.height = (int)computedParams.getHeight();
		view.setLayoutParams(params);
	}
	
	protected void setButtonListeners() {
		View moreappsButton = findViewById(R.id.moreappsButton);
		moreappsButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
		        GAnalyticsHelper.trackEvent(getApplicationContext(), GAnalyticsHelper.Category.EffectPage, GAnalyticsHelper.Action.ButtonPressed, "More apps button", null);
				moreAppsPage.slideUp();
			}
		});
		
		View shareButton = findViewById(R.id.shareButton);
		shareButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				onShareButtonClickEvent();
			}
		});
		final View saveButton = findViewById(R.id.saveButton);
		saveButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				onSaveButtonClick();
			}
		});
	}

	protected void onShareButtonClickEvent() {
		trackImageItemsAnalytics();
		shareChosenImage();
	}

	/**
	 * Shares the chosen image with intents. Creates an ImageShare object to
	 * handle creating the intents and to start the intents. Also creates an
	 * ImageSaveTask object to save the generated image for the intents.
	 */
	protected void shareChosenImage() {
        GAnalyticsHelper.trackEvent(this, GAnalyticsHelper.Category.EffectPage, GAnalyticsHelper.Action.ButtonPressed, "Share with unlocked bg", null);
	    final ImageSharer sharer = createImageSharer();
	    ImageSaveTask<T> imageSaveTask = createImageSaveTask(this, getContentResolver());
	    imageSaveTask.setImageSavedListener(new ImageSavedListener() {
	       public void onImageSaved(Uri savedImageUri) {
	          sharer.shareImage(savedImageUri, ImageEffectActivity.this);
				galleryAddPic(savedImageUri);
			}
		});
		imageSaveTask.setChosenEffects(getChosenEffects());
		// Only the source reference and the small bitmap's size are passed. The save task renders
		// from these plus the chosen effects.
		SavedBitmapData savedBitmapData = new SavedBitmapData(pathToImage, fileUri, getContentResolver());
		savedBitmapData.setWidth(savedBitmap.getWidth());
		savedBitmapData.setHeight(savedBitmap.getHeight());
		imageSaveTask.execute(savedBitmapData);
	}

	protected abstract ImageSaveTask<T> createImageSaveTask(
			ImageEffectActivity<T> imageEffectActivity,
			ContentResolver contentResolver);
	
	protected abstract ImageSharer createImageSharer();

	protected void onSaveButtonClick() {
		trackImageItemsAnalytics();
		saveChosenImage();
	}

	/**
	 * Saves the chosen image to the external directory. Creates a new
	 * ImageSaveTask to save the generated image using the chosen effects and
	 * the original saved bitmap.
	 */
	protected void saveChosenImage() {
        GAnalyticsHelper.trackEvent(this, GAnalyticsHelper.Category.EffectPage, GAnalyticsHelper.Action.ButtonPressed, "Save with unlocked bg", null);
		ImageSaveTask<T> imageSaveTask = createImageSaveTask(this, getContentResolver());
		imageSaveTask.setImageSavedListener(new ImageSavedListener() {
			public void onImageSaved(Uri savedImageUri) {
				String path = savedImageUri.getPath();
				// Shows only the last segment of the saved path under a fixed folder label. If the
				// path has no '/', lastIndexOf returns -1 and substring throws.
				String filename = "sdcard/Pictures" + path.substring(path.lastIndexOf('/'));
				getPopupUtil().imageSavedPopup(filename);
				galleryAddPic(savedImageUri);
			}
		});
		imageSaveTask.setChosenEffects(getChosenEffects());
		SavedBitmapData savedBitmapData = new SavedBitmapData(pathToImage, fileUri, getContentResolver());
		savedBitmapData.setWidth(savedBitmap.getWidth());
		savedBitmapData.setHeight(savedBitmap.getHeight());
		imageSaveTask.execute(savedBitmapData);
	}
	
	public abstract PopupUtil getPopupUtil();
	
	protected abstract T getChosenEffects();

	private void galleryAddPic(Uri contentUri) {
		Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		mediaScanIntent.setData(contentUri);
		this.sendBroadcast(mediaScanIntent);
	}

	/**
	 * Tracks the image items that the user choose to analytics.
	 */
	protected void trackImageItemsAnalytics() {
        // Throws if no filter item has been chosen yet, and both save and share call this first.
        String actualFilterName = getChosenEffects().getFilterItem().getReadableName();
        GAnalyticsHelper.trackEvent(this, GAnalyticsHelper.Category.GalleryBrowser, GAnalyticsHelper.Action.ImageFinalizeFilter, actualFilterName, null);
	}

	/**
	 * Inits the lazy load for effect items in the effectPager.
	 * 
	 * @param effectManager
	 *            the effect manager with the data of chosen effects
	 */
	@SuppressWarnings("unchecked")
	protected void initFilterEffectItems(EffectManager<T> effectManager) {
		ViewPager effectPager = (ViewPager)findViewById(R.id.effectPager);
		// Takes the raw type, which is why the unchecked warning is suppressed. Filter previews
		// are built from the extra-small bitmap so they stay cheap.
		filterTask = new DefaultFilterInitializerTask(getLayoutInflater());
		filterTask.setEffectManager(effectManager);
		filterTask.setEffectPager(effectPager);
		filterTask.execute(BitmapHolder.getExtraSmallBitmap());
	}

	/**
	 * Creates and starts a bitmap init task to init the small and large bitmap
	 * mask.
	 * 
	 * @param effectManager
	 *            the effect manager with the data of chosen effects
	 */
	protected void createAndStartBitmapInitTask(EffectManager<T> effectManager) {
		initTask = new EffectPageInitializerTask<T>(savedBitmap);
		initTask.setEffectManager(effectManager);
		initTask.setSavedBitmapData(new SavedBitmapData(pathToImage, fileUri, getContentResolver()));
		initTask.execute(savedBitmap);
	}

	/**
	 * Gets the extras of the starter Intent. Gets the path and Uri of the image
	 * the user chose. Also gets the initial shape ids read from the intent.
	 */
	private void getIntentExtras() {
		Intent intent = getIntent();
		pathToImage = intent.getStringExtra("pathToImage");
		fileUri = intent.getParcelableExtra("fileUri");
		squaretopToAnim = intent.getIntExtra("chosenImageTop", 0);
		squareleftToAnim = intent.getIntExtra("chosenImageLeft", 0);
		isProBought = intent.getBooleanExtra("isProBought", false);
		listState = intent.getParcelableExtra("listState");
		int chosenLargeShapeId = intent.getIntExtra("largeEffectId", R.drawable.basicshape_01_900);
		int chosenSmallShapeId = intent.getIntExtra("smallEffectId", R.drawable.basicshape_01_320);
		// Defaults are used when the intent lacks ids, so chosen effects always end up with a
		// valid large and small shape.
		getChosenEffects().setChosenLargeShapeId(chosenLargeShapeId);
		getChosenEffects().setChosenSmallShapeId(chosenSmallShapeId);
		getAddtionalIntentExtras();
	}

	protected abstract void getAddtionalIntentExtras();

	public void chosenItemAnimation(int largeEffectId, final Bitmap animBmp) {
		findViewById(R.id.innerlayout).setVisibility(View.INVISIBLE);
		final ImageView chosenAnimImageView = new ImageView(getApplicationContext());
		// The overlay is square at the full layout width, with a top margin of 0.
		setAnimViewParams(animBmp, chosenAnimImageView,  0.0f);
		// Moves the copied image from its top-left position on the previous page. The views
		// underneath stay hidden until the animation ends.
		ImageViewAnimator imageViewAnimator = new ImageViewAnimator(chosenAnimImageView, 0.0f, 0.0f, squareleftToAnim, squaretopToAnim);
		imageViewAnimator.init(0.5f, 1.0f);
		imageViewAnimator.startAnimation(new AnimationEndListener() {
			public void onAnimationEnd() {
				fadeInViews();
				AnimateUtil animutil = new AnimateUtil();
				animutil.fadeOut(chosenAnimImageView, new AnimationEndListener() {
					public void onAnimationEnd() {
						((FrameLayout)findViewById(R.id.layout)).removeView(chosenAnimImageView);
					}
				});
			}
		});
	}

	private void setAnimViewParams(final Bitmap animBmp, final ImageView chosenAnimImageView,
								   float dpHeight) {
		FrameLayout layout = (FrameLayout) findViewById(R.id.layout);
		chosenAnimImageView.setImageBitmap(animBmp);
		int newWidth = layout.getWidth();
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(newWidth, newWidth);
		params.topMargin = (int) dpHeight;
		chosenAnimImageView.setLayoutParams(params);
		layout.addView(chosenAnimImageView);
	}

	/**
	 * Makes the image view visible and adds the onClickListener to the image
	 * view. The onClickListener is needed to get random effects calling the
	 * chooseRandomEffects method of this activity. Uses a runnable to fade in
	 * the layouts soon after the view is shown.
	 */
	private void fadeInViews() {
		Runnable rb = new Runnable() {
			public void run() {
				fadeInLayouts();
				// The tap-to-randomize listener is attached only after the fade-in, so taps during
				// the entry animation do nothing.
				image.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						chooseRandomEffects();
					}
				});
			}
		};
		image.postDelayed(rb, 100);
		image.setVisibility(View.VISIBLE);
	}

	/**
	 * Processes the back key hierarchically. Closes the more apps pop up if showed.
	 * Closes the tutorial view if showed. Finishes the activity with animation
	 * if no more apps and tutorial pop ups are not shown.
	 */
	@Override
	public void onBackPressed() {
		// The back key closes overlays in order: the more-apps page first, then the tutorial, and
		// only then leaves the screen.
		if (moreAppsPage.isMoreAppsVisible()) {
	        GAnalyticsHelper.trackEvent(this, GAnalyticsHelper.Category.EffectPage, GAnalyticsHelper.Action.BackKeyOnDevice, "More Apps", null);
			moreAppsPage.slideDown();
		} else if (findViewById(R.id.tutorial) != null && findViewById(R.id.tutorial).getVisibility() != View.GONE) {
			GAnalyticsHelper.trackEvent(this, GAnalyticsHelper.Category.EffectPage, GAnalyticsHelper.Action.BackKeyOnDevice, "Tutorial", null);
			findViewById(R.id.tutorial).setVisibility(View.GONE);
		} else {
			GAnalyticsHelper.trackEvent(this, GAnalyticsHelper.Category.EffectPage, GAnalyticsHelper.Action.BackKeyOnDevice, "Finish", null);
			finishWithAnim();
		}
	}

	/**
	 * Fades out the inner layout of the activity. On fading out end navigates
	 * back to the shape chooser.
	 */
	private void finishWithAnim() {
		AnimateUtil animutil = new AnimateUtil();
		animutil.fadeOut(findViewById(R.id.innerlayout), new AnimationEndListener() {
			public void onAnimationEnd() {
				animateImage();
			}
		});
		fadeOutSpecificViews(animutil);
	}
	
	protected abstract void fadeOutSpecificViews(AnimateUtil animutil);

	/**
	 * Navigates back to the shape chooser page.
	 */
	private void animateImage() {
		navigateBackToShapeChooser();
	}

	private void navigateBackToShapeChooser() {
		// Sends the state back so the list page can restore its scroll position and the chosen
		// square. The transition animation is turned off because the fade already played.
		Intent intent = new Intent(this, getListFeaturesActivityClass());
		intent.putExtra("fileUri", fileUri);
		intent.putExtra("pathToImage", pathToImage);
		intent.putExtra("fromImageEffectPage", true);
		intent.putExtra("listState", listState);
		intent.putExtra("chosenImageTop", squaretopToAnim);
		intent.putExtra("chosenImageLeft", squareleftToAnim);
		intent.putExtra("smallEffectId", getChosenEffects().getChosenSmallShapeId());
		addAdditionalIntentExtras(intent);
		startActivity(intent);
        overridePendingTransition(0, 0);
		finish();
	}

	protected abstract void addAdditionalIntentExtras(Intent intent);

	protected abstract Class<? extends ListFeaturesActivity> getListFeaturesActivityClass();

	/**
	 * Randomizes the filter and effect items. Randomizes the filter and effect
	 * in the EffectManager.
	 */
	protected void chooseRandomEffects() {
		EffectManager<T> effectManager = getEffectManager(getChosenEffects());
		// Taps made while a previous effect is still being processed are ignored, so results never
		// overlap.
		if (!effectManager.isProcessing()) {
			GAnalyticsHelper.trackEvent(this, GAnalyticsHelper.Category.EffectPage, GAnalyticsHelper.Action.ButtonPressed, "Randomize effects", null);
			filterTask.randomizeFilter(getChosenEffects(), random);
			T effects = getRandomEffects();
			effectManager.multipleChosen(effects);
		}
	}
	
	protected abstract T getRandomEffects();	

	/**
	 * Fades in innerlayout and other layouts.
	 */
	private void fadeInLayouts() {
		findViewById(R.id.innerlayout).setVisibility(View.VISIBLE);
		AnimateUtil animutil = new AnimateUtil();
		animutil.fadeIn(findViewById(R.id.innerlayout));
		fadeInSpecificLayouts(animutil);
		setupTutorialImage();
	}

	protected abstract void fadeInSpecificLayouts(AnimateUtil animutil);

	/**
	 * Displays the tutorial image if not showed previously. Else removes the
	 * tutorial view from the parent view.
	 */
	private void setupTutorialImage() {
		SharedPreferences preferences = getSharedPreferences(getPrefsKey(), Context.MODE_PRIVATE);
		// The flag is set before the tutorial is shown, so it appears once per preferences key
		// even if the user leaves before dismissing it.
		if (!isTutorialSeen(preferences)) {
			setTutorialSeen(preferences);
			fadeInTutorialView();
		} else {
			removeTutorialView();
		}
	}

	public abstract String getPrefsKey();
	
	private void removeTutorialView() {
		View tutorialView = findViewById(R.id.tutorial);
		if (tutorialView != null) {
			((FrameLayout)tutorialView.getParent()).removeView(tutorialView);
		}
	}

	private void fadeInTutorialView() {
		final View tutorialView = findViewById(R.id.tutorial);
		if (tutorialView != null) {
			tutorialView.setVisibility(View.VISIBLE);
			final AnimateUtil animateUtil = new AnimateUtil();
			animateUtil.fadeIn(tutorialView);
			tutorialView.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					// Dismissing the tutorial also applies the first random effect.
					tutorialView.setVisibility(View.GONE);
					chooseRandomEffects();
					removeTutorialView();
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
		mEdit.commit();
	}
	
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Uses a 32-bit window format so the blurred and filtered images do not show banding.
		getWindow().setFormat(PixelFormat.RGBA_8888);
	}
}
