/*
 * Builds the background list and its pager adapter on the task's worker thread, then attaches the
 * adapter to a ViewPager and reports the first item as the chosen background. setBgPager and
 * setEffectManager must be called before execute, because initBackgroundItems configures the pager
 * and onPostExecute notifies the effect manager. Each page change feeds the matching item into
 * chosenEffects and the effect manager. randomizeBackground sets the item itself and raises
 * randomSelected, so the page-change callback that follows does not report it a second time.
 */
package hu.talsano.instafullsize.background;

import android.os.AsyncTask;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;

import hu.talsano.instafullsize.R;
import hu.talsano.instafullsize.effects.IFSChosenEffects;
import hu.talsano.instafullsize.effects.IFSEffectManager;

import java.util.List;
import java.util.Random;

public class BackgroundInitializerTask  extends AsyncTask<Void, Void, Void>{
	private final LayoutInflater inflater;
	private final IFSChosenEffects chosenEffects;

	private IFSEffectManager effectManager;
	private ViewPager bgPager;
	private BackgroundPagerAdapter backgroundPagerAdapter;
	private List<BackgroundItem> backgroundItems;
	private boolean isProBought = false;
	/**
	 * Raised by selectRandomImage when the scroll will fire onPageSelected; that callback then
	 * skips one notification and lowers the flag again.
	 */
	boolean randomSelected = false;

	public BackgroundInitializerTask(LayoutInflater inflater, IFSChosenEffects chosenEffects) {
		this.inflater = inflater;
		this.chosenEffects = chosenEffects;
	}

	@Override
	protected Void doInBackground(Void... params) {
		initBackgroundItems();
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		postInitBackgrounds();
	}

	public void postInitBackgrounds() {
		bgPager.setAdapter(backgroundPagerAdapter);
		chosenEffects.setBackgroundItem(getItemAtPosition(0));
		effectManager.effectsChosen(chosenEffects);

		if (backgroundPagerAdapter.isInfinite()) {
			// BackgroundPagerAdapter returns false here, so this jump is skipped for it. An
			// infinite adapter would start 12 laps in: 82 items give page 984, which the modulo in
			// onPageSelected maps back to item 0.
			bgPager.setCurrentItem(backgroundItems.size() * 12);
		}
		bgPager.setPageMargin(bgPager.getResources().getDimensionPixelSize(R.dimen.effectitem_padding));
	}

	private void initBackgroundItems() {
		final BackgroundItemFactory bgItemFactory = new BackgroundItemFactory();
		backgroundItems = bgItemFactory.getBackgroundItems();
		backgroundPagerAdapter = new BackgroundPagerAdapter(backgroundItems, inflater);
		backgroundPagerAdapter.setProBought(isProBought);

		bgPager.setOffscreenPageLimit(2);
		bgPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int location) {
				// Folds a page of an infinite pager back into the list: with 82 items, page 85
				// becomes item 3.
				int realPosition = location % backgroundItems.size();

				if (!randomSelected) {
					chosenEffects.setBackgroundItem(getItemAtPosition(realPosition));
					effectManager.effectsChosen(chosenEffects);
				}

				randomSelected = false;
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}

	public BackgroundItem getItemAtPosition(int location) {
		// Only the upper bound is clamped; a position past the end returns the last item.
		if (location >= backgroundItems.size()) {
			location = backgroundItems.size() - 1;
		}
		return backgroundItems.get(location);
	}

	protected int getNextRandomItemPosition(Random random) {
		int maxBg = backgroundPagerAdapter.getItemCount();
		return random.nextInt(maxBg);
	}

	/**
	 * Does nothing until onPostExecute has attached the adapter to the pager.
	 */
	public void randomizeBackground(IFSChosenEffects actualEffects, Random random) {
		if (bgPager.getAdapter() == null) {
			return;
		}
		int randomBackground = getNextRandomItemPosition(random);
		actualEffects.setBackgroundItem(getItemAtPosition(randomBackground));
		selectRandomImage(randomBackground);
	}

	public boolean isRandomAllowed() {
		return (backgroundPagerAdapter != null);
	}

	public void selectRandomImage(int position) {
		// The pager reports no selection when it already shows the position.
		randomSelected = bgPager.getCurrentItem() != position;
		bgPager.setCurrentItem(position, true);
	}

	public void selectItem(int position) {
		bgPager.setCurrentItem(position, true);
	}
	
	public void setBgPager(ViewPager bgPager) {
		this.bgPager = bgPager;
	}

	public void setEffectManager(IFSEffectManager effectManager) {
		this.effectManager = effectManager;
	}

	public void setProBought(boolean isProBought) {
		this.isProBought = isProBought;
		// Before doInBackground has built the adapter, only the field is stored, and
		// initBackgroundItems passes it on when it creates the adapter.
		if (backgroundPagerAdapter != null) {
			this.backgroundPagerAdapter.setProBought(isProBought);
			this.backgroundPagerAdapter.notifyDataSetChanged();
		}
	}
}
