/*
 * Feeds a ViewPager with one page per image path, repeating the list many times so paging seems
 * endless, and caches blurred bitmaps per list index. Each page inflates its own layout and starts
 * a ThumbnailLoaderTask to fill its ImageView. A tap hands the page's URI, shown bitmap and cached
 * blur to the click listener. The cache is keyed by list index, not pager position; it is filled
 * through setImageToPosition or getBlurredImage and cleared as pages are destroyed.
 */
package hu.alnonor.common.gallerybrowser;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import hu.alnonor.common.R;
import hu.alnonor.common.gallerybrowser.thumbnail.ThumbnailItem;
import hu.alnonor.common.gallerybrowser.thumbnail.ThumbnailLoaderTask;
import hu.alnonor.common.util.ViewUtil;
import hu.alnonor.common.util.image.ImageBlurer;

import java.util.List;

@SuppressWarnings("rawtypes")
public class GalleryPagerAdapter extends PagerAdapter implements ImageHolder {

	List<String> imagePaths;
	GalleryPagerClickListener clickListener;
	Bitmap dummyBmp;

	LayoutInflater layoutInflater;
	/**
	 * Blurred bitmaps keyed by index into imagePaths; a missing key means not blurred yet or
	 * already dropped by destroyItem.
	 */
	SparseArray<Bitmap> blurredImages;
	
	public GalleryPagerAdapter(List<String> imagePaths,LayoutInflater layoutInflater, GalleryPagerClickListener clickListener, Resources res) {
		this.imagePaths = imagePaths;
		this.layoutInflater = layoutInflater;
		this.clickListener = clickListener;
		this.blurredImages = new SparseArray<Bitmap>();
		
		dummyBmp = BitmapFactory.decodeResource(res, R.drawable.feher);
	}
	
	@Override
	public int getCount() {
		// Virtual page count: with 4 paths this reports 4000 pages, and instantiateItem folds each
		// position back with a modulo, so the user can swipe a long way before reaching an end.
		return imagePaths.size() * 1000;
	}
	
	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the page view itself as its key, so identity comparison is
		// enough.
		return view == object;
	}

	@SuppressLint("InflateParams")
	@SuppressWarnings("unchecked")
	@Override
	public Object instantiateItem(ViewGroup collection, final int position) {

		// Maps the virtual position onto the list, e.g. position 4002 with 4 paths gives index 2.
		final int realPosition =  position % imagePaths.size();
		final View v = layoutInflater.inflate(R.layout.gallerypage, null);
		ImageView imageView = (ImageView)v.findViewById(R.id.image);

		ViewUtil.setGalleryPagerMarginParams(imageView);

		ThumbnailItem thumbnailItem = new ThumbnailItem(imageView, imagePaths.get(realPosition),realPosition, this); 

		ThumbnailLoaderTask thumbnailLoader = new ThumbnailLoaderTask(thumbnailItem,imageView.getContext().getContentResolver());
		thumbnailLoader.execute(0);
		
		((ViewPager) collection).addView(v);
		
		imageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				ImageView imageView = (ImageView)view;
				// While loading, the ImageView shows a GradientDrawable placeholder, and the
				// BitmapDrawable cast below only holds once a bitmap is shown.
				if(!isProgressShown(imageView)){
					Bitmap chosenBitmap = ((BitmapDrawable)imageView.getDrawable()).getBitmap();
					String imagePath = imagePaths.get(realPosition);
					Uri uri = Uri.parse(imagePath);
					// The blurred bitmap is null if none has been cached for this index yet.
					clickListener.onImageWithUriClicked(uri, chosenBitmap, blurredImages.get(realPosition));
				}
			}
			
			private boolean isProgressShown(ImageView imageView) {
				return imageView.getDrawable() instanceof GradientDrawable;
			}
		});
		return v;
	}

	/**
	 * Returns the cached blur for a list index, or decodes the thumbnail and blurs it on the
	 * calling thread; if blurring throws, null is returned and nothing is cached, so a later call
	 * tries again.
	 */
	public Bitmap getBlurredImage(int position, ContentResolver contentResolver){
		Bitmap blurredImage = blurredImages.get(position);
		if(blurredImage == null){
			
			Bitmap actualBitmap = ExternalMediaHelper.getThumbnailByPath(imagePaths.get(position), contentResolver);
			ImageBlurer imageBlurer = new ImageBlurer(actualBitmap);
			try {
				blurredImage = imageBlurer.call();
				blurredImages.append(position, blurredImage);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return blurredImage;
	}
	
	   /**
	    * On a cache miss this starts an ImageBlurTask that crossfades the result into fadeView and
	    * returns null at once; a bitmap comes back only on a cache hit.
	    */
	   public Bitmap getBlurredImage(int position, ContentResolver contentResolver, ImageFadeView fadeView, Resources res) {
		        Bitmap blurredImage = blurredImages.get(position);
		        if (blurredImage == null) {

		            ThumbnailItem thumbnailItem = new ThumbnailItem(null, imagePaths.get(position), position, this); 
		            
		            ImageBlurTask imageBlurTask = new ImageBlurTask(fadeView, contentResolver,thumbnailItem, res);
		            imageBlurTask.execute(0);
		        }
		        return blurredImage;
		    }
		   
	  public ThumbnailLoaderTask.AsyncDrawable getBlurredDrawable(int position, ContentResolver contentResolver){
		  return new ThumbnailLoaderTask.AsyncDrawable(null,null,null);
	  }
	
	@Override
	public void destroyItem(ViewGroup container, int position, Object view) {
		((ViewPager) container).removeView((RelativeLayout) view);
		// Entries are stored under list indices, so the virtual pager position is mapped back.
		blurredImages.delete(position % imagePaths.size());
	}

	@Override
	public float getPageWidth(int position) {
		return 1f;
	}

	@Override
	public void setImageToPosition(Bitmap bitmap, int position) {
		blurredImages.append(position, bitmap);
	}

	
}
