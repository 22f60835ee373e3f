/*
 * Base ViewPager adapter that shows image items as square pages, several per screen. In the finite
 * mode the items are padded with three empty guard pages on each side. instantiateItem inflates a
 * page, sizes its image, wires a click that scrolls the pager, and hands only real item pages to
 * the subclass's loadImageItem. Each page view is also its own key object.
 */
package hu.alnonor.common.effectpage.imageitem;

import android.annotation.SuppressLint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import hu.alnonor.common.R;
import hu.alnonor.common.util.Constants;
import hu.alnonor.common.util.ViewUtil;

import java.util.List;

public abstract class EffectPagerAdapter<T extends ImageItem> extends PagerAdapter {

	protected List<T> imageItems;
	protected LayoutInflater layoutInflater;

	public EffectPagerAdapter(List<T> imageItems, LayoutInflater layoutInflater) {
		this.imageItems = imageItems;
		this.layoutInflater = layoutInflater;
	}

	public int getItemCount() {
		return imageItems.size();
	}

	public boolean isInfinite() {
		return false;
	}

	public float getPageWidth(int position) {
		float scaleRatio = 1f / Constants.EFFECTS_NUMBER_ON_SCREEN;
		// The padding between the visible pages is subtracted once per gap, so the pages plus
		// their gaps fill the screen width.
		int allOffset = layoutInflater.getContext().getResources().getDimensionPixelSize(R.dimen.effectitem_padding) * (Constants.EFFECTS_NUMBER_ON_SCREEN - 1);
		float correctionPixels = -allOffset / Constants.EFFECTS_NUMBER_ON_SCREEN;
		int correctedScale = (int) (Constants.getScreenWidth() * scaleRatio + correctionPixels);
		return correctedScale / Constants.getScreenWidth();
	}
	
    @Override
    public void destroyItem(ViewGroup collection, int position, Object view) {
        ((ViewPager) collection).removeView((View) view);
    }
 
    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getCount() {
    	
    	// The six extra pages are the three guard pages on each side; for example, nine items give
    	// 15 pages.
    	return isInfinite() ? 3000 : imageItems.size() + 6;
    }
    
    @Override
    @SuppressLint("InflateParams")
    public Object instantiateItem(final ViewGroup collection, final int pagerPosition) {
    	
    	// In the finite mode the pager position is used directly, and the guard offset is removed
    	// further down.
    	final int realPosition = isInfinite() ? pagerPosition % imageItems.size() : pagerPosition;
 
        final View v = layoutInflater.inflate(R.layout.effectelement, null);
		ImageView iv = (ImageView) v.findViewById(R.id.image);
		
		float scaleRatio = 1f / Constants.EFFECTS_NUMBER_ON_SCREEN;
		int allOffset = iv.getResources().getDimensionPixelSize(R.dimen.effectitem_padding) * (Constants.EFFECTS_NUMBER_ON_SCREEN - 1);
		float correctionPixels = -allOffset / Constants.EFFECTS_NUMBER_ON_SCREEN;
		// Uses the same width fraction and padding correction as getPageWidth, so the square image
		// matches the page width.
		ViewUtil.resizeViewToScreenWidthSquare(iv, scaleRatio, correctionPixels);
		collection.addView(v);
		
		final int guardsNumber = 3;
		
		View.OnClickListener clickListener = new View.OnClickListener() {
			// Scrolling to the clicked position minus three makes the clicked page current. For
			// example, clicking pager page 5, which shows item 2, sets current item 2, so
			// onPageSelected reports item 2.
			public void onClick(View v) {
				((ViewPager) collection).setCurrentItem(pagerPosition - guardsNumber, true);
			}
		};
		
		v.setOnClickListener(clickListener);
		iv.setOnClickListener(clickListener);
		
		// Guard pages keep only the click listener and an empty image. With nine items, positions
		// 3 to 11 load items 0 to 8.
		if (realPosition >= guardsNumber && realPosition < (imageItems.size() + guardsNumber)) {
			final int position = realPosition - (isInfinite() ? 0 : guardsNumber);
			final T imageItem = imageItems.get(position);
			
			loadImageItem(imageItem, iv);
		}
        return v;
    }

	protected abstract void loadImageItem(T imageItem, ImageView imageView);

	public List<T> getImageItems() {
		return imageItems;
	}

	public void setImageItems(List<T> imageItems) {
		this.imageItems = imageItems;
	}
}
