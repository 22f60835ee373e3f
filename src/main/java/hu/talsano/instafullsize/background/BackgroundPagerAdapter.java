/*
 * A pager adapter for background thumbnails, built on EffectPagerAdapter. It reports a finite
 * list, shows a lock icon on locked items unless pro is bought, and starts a
 * BackgroundItemLoaderTask for each thumbnail it binds.
 */
package hu.talsano.instafullsize.background;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import hu.alnonor.common.effectpage.imageitem.EffectPagerAdapter;
import hu.talsano.instafullsize.R;

import java.lang.ref.SoftReference;
import java.util.List;

public class BackgroundPagerAdapter extends EffectPagerAdapter<BackgroundItem> {

	private boolean isProBought = false;

	public BackgroundPagerAdapter(List<BackgroundItem> imageItems, LayoutInflater layoutInflater) {
		super(imageItems, layoutInflater);
	}

	@Override
	public int getItemPosition(Object object) {
		// POSITION_NONE makes ViewPager rebuild every page on notifyDataSetChanged. This is how
		// setProBought in BackgroundInitializerTask refreshes the lock icons.
		return POSITION_NONE;
	}

	@Override
	public boolean isInfinite() {
		return false;
	}

	@Override
	protected void loadImageItem(BackgroundItem item, ImageView imageView) {
		if (item.isLockFeature()) {
			View parent = (View) imageView.getParent();
			ImageView locket  = (ImageView) parent.findViewById(R.id.locket);
			locket.setVisibility(isProBought ? View.GONE : View.VISIBLE);
		}
		item.setImageViewReference(new SoftReference<ImageView>(imageView));
		BackgroundItemLoaderTask itemLoaderTask = new BackgroundItemLoaderTask(item, imageView.getResources());
		itemLoaderTask.execute();
	}

	public void setProBought(boolean isProBought) {
		this.isProBought = isProBought;
	}
}
