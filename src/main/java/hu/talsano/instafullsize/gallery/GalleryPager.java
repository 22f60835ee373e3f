package hu.talsano.instafullsize.gallery;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import hu.alnonor.common.gallerybrowser.ExternalMediaHelper;
import hu.alnonor.common.gallerybrowser.GalleryPagerClickListener;
import hu.alnonor.common.gallerybrowser.ImageFadeView;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * Sets up the pager and manages it. Loads all the photos from the gallery,
 * and creates the image for a chosen page.
 * The ViewPager object is given outside, but an IFSGalleryPagerAdapter object is
 * instantiated and set.
 *
 */
public class GalleryPager implements GalleryPagerClickListener {

	private ViewPager pagerView;
	private OnGalleryLoadListener onGalleryLoadListener;
	private TextView noPhotosFoundTextView;
	private IFSGalleryPagerAdapter pagerAdapter;
	private int actualPage;
	private String actualPath;

	public OnGalleryLoadListener getOnGalleryLoadListener() {
		return onGalleryLoadListener;
	}

	public ImageFadeView getChosenImageView() {
		if (pagerAdapter == null) {
			throw new RuntimeException("GalleryPager is not initialized: pagerAdapter not yet created");
		}
		// Throws NullPointerException if the page at actualPage has no layout, for example after
		// it was destroyed.
		return pagerAdapter.getImageFadeViewForPage(actualPage);
	}

	public ViewPager getPagerView() {
		return pagerView;
	}
	
	private CameraClickHandler cameraClickHandler;
	private ImageClickListener imageClickListener;
	/**
	 * Number of gallery images found by the last initialize call, zero when there are none.
	 */
	int count=0;

	/**
	 * Private constructor. It can be created only by a GalleryPagerBuilder.
	 */
	private GalleryPager() {	
	}

	/**
	 * This method should be called after creating the GalleryPager object
	 * with the GalleryPagerBuilder. It loads the images from the gallery and
	 * sets them to the pager. It creates the pager view and shows the image
	 * if there is any item in the gallery browser.
	 */
	public void initialize() {
		initialize(ExternalMediaHelper.queryAllImagesFromGallery(pagerView.getContext()));
	}

	private void initialize(final List<String> imagePathsFromGallery) {
		final Context context = pagerView.getContext();
		// Calls size() before the null check below, so a null result would throw here.
		count=imagePathsFromGallery.size();
		if (imagePathsFromGallery != null && imagePathsFromGallery.size() > 0) {
			actualPath = imagePathsFromGallery.get(0);
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			pagerAdapter = new IFSGalleryPagerAdapter(imagePathsFromGallery, inflater, context.getResources(), imageClickListener);
			// Keeping two pages on each side alive means their loader tasks start before the user
			// swipes to them.
			pagerView.setPageMargin(1);
			pagerView.setOffscreenPageLimit(2);
			pagerView.setAdapter(pagerAdapter);
			pagerView.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				
				@Override
				public void onPageSelected(int page) {
					// The adapter reports 1000 times the real count to fake endless scrolling, so
					// the page index is reduced modulo the real size, e.g. page 2503 with 5 images
					// maps to 3.
					int actualpage = page%imagePathsFromGallery.size();
					actualPath = imagePathsFromGallery.get(actualpage);
					// When wantToReload is false one selection is skipped without reloading and
					// the flag is re-armed.
					if (wantToReload) {
						selectCurrentPage(actualpage);
					} else {
						wantToReload = true;
					}
				}
				
				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
				
				@Override
				public void onPageScrollStateChanged(int state) {}
			});
			// Page 0 is selected explicitly because setCurrentItem(0) on a fresh pager does not
			// fire onPageSelected.
			pagerView.setCurrentItem(0);
			selectCurrentPage(0);
		} else {
			setupNoPhotosFoundView();
		}
	}

	/**
	 * Fires callback onBitmapLoaded, when the bitmap of the selected page is loaded
	 * @param page The page number
	 */
	public void selectCurrentPage(final int page) {
		actualPage = page;
		pagerAdapter.getBitmapForPage(page, new IFSGalleryPagerAdapter.ImageLoadedListener() {
			@Override
			public void onImageLoaded(Bitmap bitmap) {
				// Ignores a late result when the user has since moved to another page, so only the
				// current page's bitmap reaches the listener.
				if (actualPage == page) {
					onGalleryLoadListener.onBitmapLoaded(bitmap);
				}
			}
		});
	}

	/**
	 * Sets up the "no photos found" view. Currently, this is a TextView
	 * that shows up, when there is no photo in the gallery.
	 */
	private void setupNoPhotosFoundView() {
		// The pager is hidden rather than removed, so it keeps its layout space.
		pagerView.setVisibility(View.INVISIBLE);
		noPhotosFoundTextView.setVisibility(View.VISIBLE);
		noPhotosFoundTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (cameraClickHandler != null) {
					cameraClickHandler.onCameraButtonClicked(view);
				}
			}
		});
	}

	public int getCount() {
		return count;
	}

	public void setCameraClickHandler(CameraClickHandler cameraClickHandler) {
		this.cameraClickHandler = cameraClickHandler;
	}

	/**
	 * Builder pattern class. This class can create a GalleryPager object.
	 * It needs a callback for when the gallery is loaded, the ViewPager,
	 * a TextView object, which has to be shown when there is no photo to load,
	 * and a listener for the image clicks.
	 *
	 */
	public static class GalleryPagerBuilder {
		private ViewPager pagerView;
		private OnGalleryLoadListener onGalleryLoadListener;
		private TextView noPhotosFoundTextView;
		private ImageClickListener imageClickListener;

		public GalleryPager build() {
			checkNulls();
			GalleryPager galleryPager = new GalleryPager();
			galleryPager.pagerView = pagerView;
			galleryPager.noPhotosFoundTextView = noPhotosFoundTextView;
			galleryPager.onGalleryLoadListener = onGalleryLoadListener;
			galleryPager.imageClickListener = imageClickListener;
			return galleryPager;
		}

		private void checkNulls() {
			// All four collaborators are required; build fails fast instead of failing later
			// inside initialize.
			if (onGalleryLoadListener == null || pagerView == null || noPhotosFoundTextView == null || imageClickListener == null) {
				throw new RuntimeException("GalleryPager is not initiliazied well");
			}
		}

		public void withOnGalleryLoadListener(OnGalleryLoadListener onGalleryLoadListener) {
			this.onGalleryLoadListener = onGalleryLoadListener;
		}

		public void withPagerView(ViewPager pagerView) {
			this.pagerView = pagerView;
		}

		public void withNoPhotosFoundTextView(TextView noPhotosFoundTextView) {
			this.noPhotosFoundTextView = noPhotosFoundTextView;
		}

		public void withImageClickListener(ImageClickListener imageClickListener) {
			this.imageClickListener = imageClickListener;
		}
	}

	@Override
	public void onImageWithUriClicked(Uri uri) {
		
	}

	@Override
	public void onImageWithUriClicked(Uri uri, Bitmap chosenBitmap) {
		
	}

	@Override
	public void onImageWithUriClicked(Uri uri, Bitmap chosenBitmap, Bitmap blurredBackground) {
		
	}

	/**
	 * Starts true so normal page changes reload the selected bitmap.
	 */
	private boolean wantToReload = true;
	
	/**
	 * The path is inserted at actualPage, shifting later paths one position on, and every page is
	 * rebuilt because getItemPosition returns POSITION_NONE.
	 */
	public void setChosenBitmapPath(String path, boolean b) {
		actualPath = path;
		// An empty gallery has no pager yet: the photo becomes its first page.
		if (pagerAdapter == null) {
			pagerView.setVisibility(View.VISIBLE);
			noPhotosFoundTextView.setVisibility(View.GONE);
			initialize(new LinkedList<String>(Collections.singletonList(path)));
			return;
		}
		pagerAdapter.addLoadedImage(actualPage, path);
		pagerAdapter.notifyDataSetChanged();
		// With one more photo the page on screen may map to another one, so the pager moves to the
		// page of the inserted photo in the same round of pages.
		int page = pagerView.getCurrentItem();
		pagerView.setCurrentItem(page - page % pagerAdapter.getRealCount() + actualPage, false);
		selectCurrentPage(actualPage);
	}

	public String getChosenImagePath() {
		return actualPath;
	}

}
