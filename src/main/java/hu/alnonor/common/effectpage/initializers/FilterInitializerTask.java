/*
 * Builds the filter chooser pager. In the background it creates the factory's filter list and the
 * adapter and configures the pager; then on the UI thread it attaches the adapter, reports the
 * first filter and sets the page margin. setEffectPager and setEffectManager must be called before
 * execute, because both stages use those fields. Later, page selections, random picks and bitmap
 * changes all go through the shared effectItems list and adapter.
 */
package hu.alnonor.common.effectpage.initializers;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.widget.ImageView;

import hu.alnonor.common.R;
import hu.alnonor.common.effectpage.ChosenEffects;
import hu.alnonor.common.effectpage.EffectManager;
import hu.alnonor.common.effectpage.filterchooser.FilterItem;
import hu.alnonor.common.effectpage.filterchooser.FilterItemFactory;
import hu.alnonor.common.effectpage.filterchooser.FilterItemPagerAdapter;

import java.lang.ref.SoftReference;
import java.util.List;
import java.util.Random;

public abstract class FilterInitializerTask<T extends FilterItemFactory> extends AsyncTask<Bitmap, Void, Bitmap> {
	
	/**
	 * Set true just before a random pick moves the pager, so the next onPageSelected does not
	 * report the filter to the effect manager again.
	 */
	boolean randomSelected = false;
	
	protected FilterItemPagerAdapter effectPagerAdapter;

	private List<FilterItem> effectItems;
	
	private ViewPager effectPager;
	
	private final LayoutInflater inflater;
	
	private EffectManager<? extends ChosenEffects> effectManager;

	public FilterInitializerTask(LayoutInflater inflater) {
		super();
		this.inflater = inflater;
	}
	
	@Override
	protected Bitmap doInBackground(Bitmap... params) {
		Bitmap savedBitmap = params[0];

		initEffectItems(savedBitmap);
		
		return savedBitmap;
	}
	
	@Override
	protected void onPostExecute(Bitmap result) {
		super.onPostExecute(result);
		
		postInitEffects();
	}

	public void postInitEffects() {

		effectPager.setAdapter(effectPagerAdapter);
		// Index 0 is the factory's first item, so the chooser starts with that filter reported as
		// chosen.
		effectManager.filterChosen(getItemAtPosition(0));

		effectPager.setPageMargin(effectPager
				.getResources().getDimensionPixelSize(R.dimen.effectitem_padding));
	}

	protected void initEffectItems(Bitmap bmp) {
		final T effectItemFactory = createFilterItemFactory();
		effectItemFactory.setResources(effectPager.getResources());
		effectItems = effectItemFactory.getEffectItems();
		
		// The adapter is created but not attached here; attaching waits for postInitEffects.
		effectPagerAdapter = createFilterItemPagerAdapter(effectItems, inflater, bmp);

		effectPager.setOffscreenPageLimit(2);
		effectPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			public void onPageSelected(int location) {
				// randomizeFilter has already stored the random filter in the chosen effects, so
				// reporting it here would be redundant. The flag is cleared after one selection
				// either way.
				if (!randomSelected) {
					effectManager.filterChosen(getItemAtPosition(location));
				}
				randomSelected = false;
			}
			
			public void onPageScrollStateChanged(int state) {}
			
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
		});
	}
	
	protected FilterItemPagerAdapter createFilterItemPagerAdapter(List<FilterItem> effectItems,
			LayoutInflater inflater, Bitmap bmp) {
		return new FilterItemPagerAdapter(effectItems, inflater, bmp);
	}

	protected abstract T createFilterItemFactory();

	/**
	 * Returns null when the list is missing or empty, and otherwise clamps high positions to the
	 * last item. For example, with nine items, pager position 12 gives item 8.
	 */
	public FilterItem getItemAtPosition(int location) {
		FilterItem item;
		if (effectItems == null || effectItems.isEmpty()) {
			item = null;
		} else {
			int realLocation = location;
			if (realLocation >= effectItems.size())
				realLocation = effectItems.size() - 1;
			item = effectItems.get(realLocation);
		}
		return item;
	}
	
	/**
	 * The result lies from zero to the item count minus one, so the guard pages are never picked.
	 */
	protected int getNextRandomItemPosition(Random random) {
		final int maxBg = effectPagerAdapter.getItemCount();
		return random.nextInt(maxBg);
	}
	
	public void selectRandomFilter(int position) {
		// The pager reports no selection when it already shows the position.
		randomSelected = effectPager.getCurrentItem() != position;
		effectPager.setCurrentItem(position, true);
	}
	
	public void selectItem(int position) {
		effectPager.setCurrentItem(position, true);
	}
	
	public void setEffectPager(ViewPager effectPager) {
		this.effectPager = effectPager;
	}
	
	public void setEffectManager(
			EffectManager<? extends ChosenEffects> effectManager) {
		this.effectManager = effectManager;
	}

	/**
	 * Only items whose view is still referenced are reloaded, each posted to that view's own
	 * thread queue. Items never shown, or whose view was reclaimed, pick up the new bitmap when
	 * they are next instantiated.
	 */
	public void notifyBitmapChanged(Bitmap smallBitmap) {
		effectPagerAdapter.setSmallBitmap(smallBitmap);
		for (final FilterItem filterItem : effectPagerAdapter.getImageItems()) {
			final SoftReference<ImageView> imageViewReference = filterItem.getImageViewReference();
			if (imageViewReference != null) {
				final ImageView imageView = imageViewReference.get();
				if (imageView != null) {
					imageView.post(new Runnable() {
						public void run() {
							effectPagerAdapter.loadImageItem(filterItem, imageView);
						}
					});
				}
			}
		}
	}

	/**
	 * Does nothing until postInitEffects has attached the adapter to the pager.
	 */
	public void randomizeFilter(ChosenEffects actualEffects, Random random) {
		if (effectPager.getAdapter() != null) {
			// The filter is stored in actualEffects first, and the pager is moved only after that.
			int randomFilter = getNextRandomItemPosition(random);
	        actualEffects.setFilterItem(getItemAtPosition(randomFilter));
	        selectRandomFilter(randomFilter);
		}
	}
}
