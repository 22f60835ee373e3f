/*
 * A selectable background entry that holds two drawable ids: a small one for the thumbnail that
 * BackgroundItemLoaderTask loads, and a large one that BackgroundApplier decodes for NORMAL items.
 * Its BackgroundType is NORMAL unless setType changes it. In applyBackgroundEffect the type
 * decides whether the user's bitmap is blurred, pixelated or replaced by the large drawable.
 */
package hu.talsano.instafullsize.background;

import android.content.res.Resources;
import android.graphics.Bitmap;

import hu.alnonor.common.effectpage.imageitem.ImageItem;

public class BackgroundItem extends ImageItem {

	private final int smallResourceId;
	private final int largeResourceId;
	/**
	 * When this is true and pro is not bought, BackgroundPagerAdapter shows the lock icon on this
	 * item's page.
	 */
	private boolean isLockFeature = false;
	private BackgroundType type = BackgroundType.NORMAL;

	public BackgroundItem(int smallResourceId, int largeResourceId) {
		this.smallResourceId = smallResourceId;
		this.largeResourceId = largeResourceId;
	}
	
	public BackgroundItem(int smallResourceId, int largeResourceId, boolean isLockFeature) {
		this(smallResourceId, largeResourceId);
		this.isLockFeature  = isLockFeature;
	}

	public int getSmallResourceId() {
		return smallResourceId;
	}
	public int getLargeResourceId() {
		return largeResourceId;
	}

	public boolean isLockFeature() {
		return isLockFeature;
	}

	public void setLockFeature(boolean isLocked) {
		this.isLockFeature = isLocked;
	}
	
	public String getReadableName(Resources backgroundResources) {
		return backgroundResources.getResourceEntryName(largeResourceId);
	}

	public void setType(BackgroundType type) {
		this.type = type;
	}

	public Bitmap applyBackgroundEffect(Bitmap bitmap, int squareSize, Resources resources) {
		BackgroundApplier applier = new BackgroundApplier();
		return applier.apply(type, bitmap, squareSize, resources, largeResourceId);
	}

	public BackgroundType getType() {
		return type;
	}
}
