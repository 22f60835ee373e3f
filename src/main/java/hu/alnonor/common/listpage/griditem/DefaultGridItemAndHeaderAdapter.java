/*
 * Supplies the lock badge for each grid item. For a locked unlock type it returns an icon decoded
 * from a drawable once and then kept in a field. For an unlocked type, or any type not listed, it
 * returns null, which the base adapter's getView sets on the lock image, leaving it empty.
 */
package hu.alnonor.common.listpage.griditem;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import hu.alnonor.common.R;
import hu.alnonor.common.listpage.UnlockType;

import java.util.List;

public class DefaultGridItemAndHeaderAdapter extends GridItemAndHeaderAdapter {
	/**
	 * Cached decoded icons, one per unlock type. Each stays null until the first locked item of
	 * that type is drawn, and is then reused on every later call.
	 */
	Bitmap buy;

	Bitmap insta;
	Bitmap rate;
	Bitmap video;
	Bitmap facebook;


	public DefaultGridItemAndHeaderAdapter(Context context, List<TransformedGridItem> items, int headerResId) {
		super(context, items, headerResId);
	}

	@Override
	protected Bitmap bitmapForLockType(UnlockType type) {
		final Bitmap bmp;
		switch (type) {
		case BUYABLE:
			// unlockedCheck is false while no feature handler is set, so without one every item of
			// this type shows the icon.
			if (unlockedCheck(type, buy)) {
				bmp = null;
			}
			else {
				if (buy == null) {
					buy = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.unlock_pro, null);
				}
				bmp = buy;
			}
			break;
		case VIDEO_AD:
			if (unlockedCheck(type, video)) {
				bmp = null;
			}
			else {
				if (video == null) {
					video = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.unlock_video, null);
				}
				bmp = video;
			}
			break;
		case INSTAGRAM:
			if (unlockedCheck(type, insta)) {
				bmp = null;
			}
			else {
				if (insta == null) {
					insta = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.unlock_instagram, null);
				}
				bmp = insta;
			}
			break;
		case RATE:
			if (unlockedCheck(type, rate)) {
				bmp = null;
			}
			else {
				if (rate == null) {
					rate = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.unlock_rate, null);
				}
				bmp = rate;
			}
			break;
		case FACEBOOK:
			if (unlockedCheck(type, facebook)) {
				bmp = null;
			}
			else {
				if (facebook == null) {
					facebook = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.unlock_fb, null);
				}
				bmp = facebook;
			}
			break;
		default:
			bmp = null;
			break;
		}
		return bmp;
	}

}
