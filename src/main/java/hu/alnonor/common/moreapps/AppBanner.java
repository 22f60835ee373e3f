/*
 * Immutable pair of a drawable resource id and a Play Store package name, forming one promotional
 * banner row.
 */
package hu.alnonor.common.moreapps;

public class AppBanner {
	
	public AppBanner (int drawableId, String linkToAppStore) {
		this.linkToAppStore = linkToAppStore;
		this.drawableId = drawableId;
	}
	private final int drawableId;
	private final String linkToAppStore;
	
	public int getDrawableId() {
		return drawableId;
	}
	public String getLinkToAppStore() {
		return linkToAppStore;
	}
}
