/*
 * Backs a ViewPager that appears endless: it reports a thousand pages per photo and maps each page
 * to a photo by position modulo the photo count. Each instantiated page starts a
 * GalleryItemLoaderTask, which calls back setImageToPosition. Bitmaps, pending
 * ImageLoadedListeners and the page view registered for each photo are kept in SparseArrays keyed
 * by the real photo index. getBitmapForPage answers at once from the cache or holds the listener
 * until the decode arrives.
 */
package hu.talsano.instafullsize.gallery;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import hu.alnonor.common.gallerybrowser.ImageFadeView;
import hu.alnonor.common.gallerybrowser.ImageHolder;
import hu.talsano.instafullsize.R;
import hu.talsano.instafullsize.effects.IFSChosenEffects;
import hu.talsano.instafullsize.effects.IFSImageTransformer;

import java.util.List;

public class IFSGalleryPagerAdapter extends PagerAdapter implements ImageHolder {

    private final List<String> imagePaths;
    private final LayoutInflater layoutInflater;
    private final SparseArray<View> pageLayouts;
    private final SparseArray<Bitmap> loadedImages;
    private final IFSImageTransformer transformer;
    private final SparseArray<ImageLoadedListener> imageLoadedListeners;
    private final ImageClickListener imageClickListener;

    public interface ImageLoadedListener {
        public void onImageLoaded(Bitmap bitmap);
    }

    public IFSGalleryPagerAdapter(List<String> imagePaths, LayoutInflater layoutInflater, Resources res, ImageClickListener imageClickListener) {
        this.imagePaths = imagePaths;
        this.layoutInflater = layoutInflater;
        this.imageClickListener = imageClickListener;
        this.pageLayouts = new SparseArray<View>();
        this.loadedImages = new SparseArray<Bitmap>();
        this.transformer = new IFSImageTransformer(res);
        transformer.setChosenEffects(new IFSChosenEffects());
        this.imageLoadedListeners = new SparseArray<ImageLoadedListener>();
    }

    @Override
    public int getCount() {
        // For example, 3 photos give 3000 pages, and page 1001 shows photo 1001 % 3 = 2.
        return imagePaths.size()*1000;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The pages are the inflated views themselves, because instantiateItem returns the view.
        return view == object;
    }

    public View getViewForPage(int position) {
        return pageLayouts.get(position);
    }

    public void getBitmapForPage(int position, ImageLoadedListener listener) {
        Bitmap bitmap = loadedImages.get(position);
        if (bitmap == null) {
            // Only one listener is kept per position, so a later request for the same photo
            // replaces the earlier one, and the earlier one never fires.
            imageLoadedListeners.append(position, listener);
        } else {
            listener.onImageLoaded(bitmap);
        }
    }

    public ImageFadeView getImageFadeViewForPage(int position) {
        // This expects a real photo index and throws NullPointerException when no page is
        // registered for it, for example after destroyItem or addLoadedImage has cleared the
        // entry.
        return (ImageFadeView)pageLayouts.get(position).findViewById(R.id.image);
    }

    @Override
    @SuppressLint("InflateParams")
    public Object instantiateItem(ViewGroup collection, int position) {
        // For example, position 4 with 3 photos loads photo 1.
        int realPosition = position%imagePaths.size();
        final View galleryPageView = layoutInflater.inflate(R.layout.gallerypage, null);
        ImageFadeView imageFadeView = (ImageFadeView)galleryPageView.findViewById(R.id.image);
        GalleryItem galleryItem = new GalleryItem(imageFadeView, imagePaths.get(realPosition), realPosition);
        // The adapter itself is the ImageHolder, so the decode lands in loadedImages and wakes any
        // waiting listener.
        GalleryItemLoaderTask itemLoaderTask = new GalleryItemLoaderTask(galleryItem, imageFadeView.getContext().getContentResolver(), this, transformer);
        // Registered before the decode starts, because the load listener looks the page up. A
        // page of the same photo that is already registered keeps the entry; setPrimaryItem hands
        // it to the page on screen.
        if (pageLayouts.get(realPosition) == null) {
            pageLayouts.append(realPosition, galleryPageView);
        }
		// The argument only fills the task's data field, and the photo comes from galleryItem.
		itemLoaderTask.execute(0);
        galleryPageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                imageClickListener.onImageClick();
            }
        });
        ((ViewPager) collection).addView(galleryPageView);

        return galleryPageView;
    }

    /**
     * Effects are drawn on the registered page of the chosen photo, so that is the page on screen.
     */
    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        pageLayouts.put(position % imagePaths.size(), (View) object);
    }

    @Override
    public float getPageWidth(int position) {
        return 1;
    }

    @Override
    public int getItemPosition (Object object)
    {
        // Every page counts as changed, so notifyDataSetChanged destroys and recreates all pages,
        // and addLoadedImage relies on this.
        return PagerAdapter.POSITION_NONE;
    }

    @Override
    public void destroyItem(ViewGroup collection, int position, Object view) {
        ((ViewPager) collection).removeView((RelativeLayout) view);
        // Entries are stored under the real position; another page of the same photo keeps them.
        int realPosition = position % imagePaths.size();
        if (pageLayouts.get(realPosition) == view) {
            pageLayouts.delete(realPosition);
            // The cached bitmap goes with the page, so the next getBitmapForPage for this photo
            // waits for a fresh decode.
            loadedImages.delete(realPosition);
        }
    }

    @Override
    public void setImageToPosition(Bitmap bitmap, int position) {
        // The position is the real photo index set in GalleryItem.
        loadedImages.append(position, bitmap);
        ImageLoadedListener imageLoadedListener = imageLoadedListeners.get(position);
        if (imageLoadedListener != null) {
            imageLoadedListener.onImageLoaded(bitmap);
            // The listener is removed after the call, so each one fires at most once.
            imageLoadedListeners.delete(position);
        }
    }

    /**
     * Every page is rebuilt after an insert, so the entries under the old positions are dropped.
     */
    public void addLoadedImage(int ordinal, String path) {
        // ordinal must lie in 0 to size, or List.add throws IndexOutOfBoundsException.
        imagePaths.add(ordinal, path);
        pageLayouts.clear();
        loadedImages.clear();
    }

    public int getRealCount() {
        return imagePaths.size();
    }


}
