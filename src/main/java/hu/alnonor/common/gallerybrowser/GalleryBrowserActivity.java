/*
 * Lists the device's gallery images in a looping pager whose blurred background crossfades as
 * pages change, and passes a chosen image on to a feature-list activity. onCreate runs
 * initGalleryPage directly once Constants holds a screen size; otherwise it measures a layout
 * first. The image can come from a pager tap, the camera or a picker result, and each path sets
 * the shared fileUri field, which createNextIntent reads. Blurred and scaled bitmaps go to the
 * next screen through BitmapHolder's static setters. Subclasses supply the target activity class
 * and the pictures subfolder name.
 */
package hu.alnonor.common.gallerybrowser;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import hu.alnonor.common.BitmapHolder;
import hu.alnonor.common.BlurredBackgroundHelveticaActivity;
import hu.alnonor.common.R;
import hu.alnonor.common.listpage.ListFeaturesActivity;
import hu.alnonor.common.util.Constants;
import hu.alnonor.common.util.GAnalyticsHelper;
import hu.alnonor.common.util.ViewUtil;
import hu.alnonor.common.util.image.BitmapParams;
import hu.alnonor.common.util.image.BitmapUtil;
import hu.alnonor.common.util.image.ImageBlurer;

import java.util.List;

public abstract class GalleryBrowserActivity extends BlurredBackgroundHelveticaActivity implements GalleryPagerClickListener {

	public static final int MEDIA_TYPE_IMAGE = 1;
	/**
	 * Request code for the picker chooser, checked in onActivityResult next to the camera code.
	 */
	public static final int SELECT_PICTURE = 2;
	private static final int CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE = 100;

	private ViewPager galleryPager;
	/**
	 * Set by the camera button, the picker result and the pager callbacks before createNextIntent
	 * puts it into the next intent.
	 */
	protected Uri fileUri;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.gallerybrowserlayout);

		// the screen size is needed to lay out the page
		if (Constants.getScreenHeight() <= 50.0f || Constants.getScreenWidth() <= 50.0f) {
			// the screen size is not known yet, measure the layout first
			setupScreenWidthHeight();
		} else {
			initGalleryPage();
		}
	}

	protected void initGalleryPage() {
		setupGalleryPager();
		setupSquareHeightViews();
	}

	protected void setupScreenWidthHeight() {
		final View layout = findViewById(R.id.size_matcher);
		// The runnable runs after layout, so the view has real dimensions; storing them in
		// Constants lets later onCreate calls skip this step.
		layout.post(new Runnable() {
			@Override
			public void run() {
				Constants.setScreenWidth(layout.getWidth());
				Constants.setScreenHeight(layout.getHeight());

				initGalleryPage();
			}
		});
	}

	@Override
	public void onStart() {
		super.onStart();
		GAnalyticsHelper.activityStart(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void setupSquareHeightViews() {
		ViewUtil.resizeViewToSetHeightAsScreen(findViewById(R.id.galleryPager));
		ViewUtil.resizeViewToSetHeightAsScreen(findViewById(R.id.nophotosfoundTextView));
	}

	private void setupGalleryPager() {
		galleryPager = (ViewPager) findViewById(R.id.galleryPager);

		// Paths come newest first, so page 0 is the most recently taken image.
		final List<String> imagePathsFromGallery = ExternalMediaHelper.queryAllImagesFromGallery(this);

		// With no images the pager gets no adapter and no page listener, so
		// setGalleryPagerBackground is never reached with an empty list.
		if (imagePathsFromGallery == null || imagePathsFromGallery.size() <= 0) {
			setupNoPhotosFoundView();

		} else {
			final GalleryPagerAdapter pagerAdapter = new GalleryPagerAdapter(imagePathsFromGallery, getLayoutInflater(), this,
					getResources());

			galleryPager.setAdapter(pagerAdapter);

			setGalleryPagerBackground(0);

			// fixed page margin to multiply screen width
			galleryPager.setPageMargin((int) (-50.0f * Constants.getScreenWidth() / 360));
			galleryPager.setOffscreenPageLimit(2);

			// start far into the looping pager so it can be scrolled both ways
			galleryPager.setCurrentItem(imagePathsFromGallery.size() * 500);

			galleryPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

				@Override
				public void onPageSelected(int position) {
					final int picCount = imagePathsFromGallery.size();
					// picCount is never zero here because the listener is only added for a
					// non-empty list; e.g. position 5003 with 10 images gives 3.
					int realPosition = position % picCount;
					setGalleryPagerBackground(realPosition);
				}

				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				}

				@Override
				public void onPageScrollStateChanged(int state) {
				}
			});

			// Must follow setAdapter, since initBackgroundBlur reads the adapter back from the
			// pager.
			initBackgroundBlur();
		}

	}

	/** Initializes the fading view with the drawable. Should be called after the ViewPager init. */
	private void initBackgroundBlur() {
		final ImageFadeView layout = (ImageFadeView) findViewById(R.id.faderView);
		final Bitmap blurredImageFirst = ((GalleryPagerAdapter) galleryPager.getAdapter()).getBlurredImage(0,
				getContentResolver());
		layout.init(new BitmapDrawable(getResources(), blurredImageFirst));
	}

	private void setupNoPhotosFoundView() {
		// galleryPager was already looked up in setupGalleryPager, which calls this method.
		galleryPager.setVisibility(View.INVISIBLE);

		TextView nophotosFoundTextView = ((TextView) findViewById(R.id.nophotosfoundTextView));
		nophotosFoundTextView.setVisibility(View.VISIBLE);

		nophotosFoundTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the empty-gallery text starts the camera, just like the camera button.
				onCameraButtonClicked(v);
			}
		});
	}

	private void setGalleryPagerBackground(int position) {
		final ImageFadeView layout = (ImageFadeView) findViewById(R.id.faderView);
		final Bitmap blurredImage = ((GalleryPagerAdapter) galleryPager.getAdapter()).getBlurredImage(position,
				getContentResolver(), layout, getResources());
		// A null blur leaves the current background in place without a crossfade.
		if (blurredImage != null) {
			layout.setNextDrawable(new BitmapDrawable(getResources(), blurredImage));
			layout.crossfade();
		}
	}

	public void onCameraButtonClicked(View v) {
		GAnalyticsHelper.trackEvent(this, GAnalyticsHelper.Category.GalleryBrowser, GAnalyticsHelper.Action.ButtonPressed,
				"Camera", null);
		final Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

		// With media type 1 the helper deletes any existing save_temp.jpg in the subfolder and
		// announces it to the media scanner. If the folder cannot be created, it falls back to a
		// path under the external storage root.
		fileUri = ExternalMediaHelper.getOutputMediaFileUri(MEDIA_TYPE_IMAGE, this, getDirectoryNameToSave());
		intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
		startActivityForResult(intent, CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE);
		// Runs after startActivityForResult so the slide animation applies to the launched screen;
		// it is only used from KitKat on.
		animateToNextIntent();
	}

	public void onGalleryButtonClicked(View v) {
		GAnalyticsHelper.trackEvent(this, GAnalyticsHelper.Category.GalleryBrowser, GAnalyticsHelper.Action.ButtonPressed,
				"Gallery", null);
		Intent intent = new Intent();
		intent.setType("image/*");
		intent.setAction(Intent.ACTION_GET_CONTENT);
		startActivityForResult(Intent.createChooser(intent, "Select Picture"), SELECT_PICTURE);
		animateToNextIntent();
	}

	public void animateToNextIntent() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			// an image was captured or picked

			String pathToImage = ""; // so it is definitely not null

			if (requestCode == CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE) {

				if (fileUri == null) {
					// the activity may have been recreated meanwhile: the camera's file, which the
					// output helper would delete, is named again
					fileUri = ExternalMediaHelper.getCameraFileUri(getDirectoryNameToSave());
				}
				pathToImage = fileUri.getPath();

			} else if (requestCode == SELECT_PICTURE) {
				// A picker may return without data; then nothing is opened.
				fileUri = data != null ? data.getData() : null;

				if (fileUri == null) {
					return;
				}

				// getPath tries the media data columns, then the document id on KitKat and later,
				// then the raw Uri path. If those throw, it copies the stream into
				// stream_temp.jpg.
				pathToImage = ExternalMediaHelper.getPath(fileUri, this, getContentResolver(), getDirectoryNameToSave());
			}

			// The image is decoded at most at the effect page size, so later scaling starts from a
			// bounded bitmap.
			Bitmap thumbImage = BitmapUtil.decodeFile(pathToImage, new BitmapFactory.Options(),
					(int) Constants.getImageEffectPageSize());

			// The blur runs synchronously on this thread. If it throws, BitmapHolder keeps
			// whatever blurred bitmap it had before.
			ImageBlurer task = new ImageBlurer(thumbImage);
			try {
				BitmapHolder.setBlurredBitmap(task.call());
			} catch (Exception e) {
				e.printStackTrace();
			}
			startNextActivityWithChosenImage(pathToImage, thumbImage);
		} else if (resultCode == RESULT_CANCELED) {
			// User cancelled the image capture
			GAnalyticsHelper.trackEvent(this, GAnalyticsHelper.Category.GalleryBrowser, GAnalyticsHelper.Action.Miscellaneous,
					"User cancelled OnActivityResult", null);
		} else {
			// Image capture failed
			GAnalyticsHelper.trackEvent(this, GAnalyticsHelper.Category.GalleryBrowser, GAnalyticsHelper.Action.Error,
					"Image capture failed OnActivityResult", null);
		}
	}

	/**
	 * Pager taps without a bitmap use this overload, so savechosenBitmap leaves the small bitmaps
	 * in BitmapHolder unchanged.
	 */
	private void startNextActivityWithChosenImage(String pathToImage) {
		startNextActivityWithChosenImage(pathToImage, null);
	}

	private void startNextActivityWithChosenImage(String pathToImage, Bitmap chosenBitmap) {
		Intent intent = createNextIntent(pathToImage, chosenBitmap);
		startActivity(intent);

		// no transition animation to the next activity
		overridePendingTransition(0, 0);
	}

	/**
	 * Reads the fileUri field, so every caller sets it before starting the next activity.
	 */
	protected Intent createNextIntent(String pathToImage, Bitmap chosenBitmap) {
		Intent intent = new Intent(this, getListFeaturesActivityClass());
		intent.putExtra("squareImage", true);

		savechosenBitmap(chosenBitmap);

		intent.putExtra("fileUri", fileUri);
		intent.putExtra("pathToImage", pathToImage);

		return intent;
	}

	/**
	 * Stores two reduced copies: one scaled to the SMALL size keeping its aspect ratio, and one
	 * centre-cropped to a square and scaled to the extra-small edge.
	 */
	protected void savechosenBitmap(Bitmap chosenBitmap) {
		if (chosenBitmap != null) {
			// not to work in the list with large bitmaps
			BitmapParams chosenBitmapParams = new BitmapParams();
			chosenBitmapParams.setHeight(chosenBitmap.getHeight());
			chosenBitmapParams.setWidth(chosenBitmap.getWidth());
			BitmapParams smallParams = Constants.calculateWidthAndHeightForSize(chosenBitmapParams,
					Constants.ImageSize.SMALL);

			Bitmap smallBitmap = Bitmap.createScaledBitmap(chosenBitmap, (int) smallParams.getWidth(),
					(int) smallParams.getHeight(), true);
			Bitmap centerCropped = BitmapUtil.cropCenterSquare(smallBitmap);
			Bitmap extraSmallBitmap = Bitmap.createScaledBitmap(centerCropped, Constants.getExtraSmallImageSize(),
					Constants.getExtraSmallImageSize(), true);
			BitmapHolder.setSmallBitmap(smallBitmap);
			BitmapHolder.setExtraSmallBitmap(extraSmallBitmap);
		}
	}

	@Override
	public void onImageWithUriClicked(Uri inputFileUri) {
		// Assigned before starting the next activity because createNextIntent takes the Uri from
		// the field, not from the argument.
		fileUri = inputFileUri;
		startNextActivityWithChosenImage(fileUri.getPath());
	}

	@Override
	public void onImageWithUriClicked(Uri inputFileUri, Bitmap blurredBg) {
		// Set before delegating so the blurred background is in BitmapHolder when the next
		// activity starts.
		BitmapHolder.setBlurredBitmap(blurredBg);

		onImageWithUriClicked(inputFileUri);
	}

	@Override
	public void onImageWithUriClicked(Uri inputfileUri, Bitmap chosenBitmap, Bitmap blurredBg) {
		GAnalyticsHelper.trackEvent(this, GAnalyticsHelper.Category.GalleryBrowser, GAnalyticsHelper.Action.ButtonPressed,
				"Pager Gallery item selected", null);
		fileUri = inputfileUri;
		BitmapHolder.setBlurredBitmap(blurredBg);
		startNextActivityWithChosenImage(fileUri.getPath(), chosenBitmap);
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();

		// onAttachedToWindow is called after onContentChanged() should set the window format to RGBA_8888
		// this way the binary white squares when fading out background should not occur
		getWindow().setFormat(PixelFormat.RGBA_8888);
	}

	/**
	 * The activity started with the chosen image.
	 */
	protected abstract Class<? extends ListFeaturesActivity> getListFeaturesActivityClass();

	/**
	 * Subfolder of the public pictures directory that holds the camera output, the recovered
	 * camera Uri and copied picker streams.
	 */
	protected abstract String getDirectoryNameToSave();

}
