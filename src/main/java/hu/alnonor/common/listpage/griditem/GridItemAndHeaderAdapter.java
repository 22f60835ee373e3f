/*
 * Grid adapter for a sticky-header grid whose items come from a shared list of
 * TransformedGridItem. Each item's header id is its unlock type's number, so items of one type sit
 * under a header that names the store and offers an unlock button. getView builds item cells with
 * a ViewHolder, asks the item to load its transformed image, and asks the subclass for the lock
 * badge through bitmapForLockType. setFeatureHandler must be called before headers are drawn,
 * since getHeaderView calls the handler without a null check.
 */
package hu.alnonor.common.listpage.griditem;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tonicartos.widget.stickygridheaders.StickyGridHeadersSimpleAdapter;

import hu.alnonor.common.R;
import hu.alnonor.common.listpage.UnlockType;
import hu.alnonor.common.listpage.purchases.UnlockFeatureHandler;
import hu.alnonor.common.util.ViewUtil;

import java.util.List;

public abstract class GridItemAndHeaderAdapter extends BaseAdapter implements StickyGridHeadersSimpleAdapter {
	protected class HeaderViewHolder {
		public TextView textView;
		public Button unlockButton;
	}
	/**
	 * Cached child views of an item cell, kept as the cell's tag so a recycled cell skips
	 * findViewById.
	 */
	protected class ViewHolder {
		public ImageView imageView;
		public ImageView lockImageView;
		public UnlockType type;
	}

	private final static String UNLOCK_STORENAME_PREFIX = "unlock_storename_";

	private final static String UNLOCK_BUTTONTEXT_PREFIX = "unlock_buttontext_";

	private final LayoutInflater mInflater;

	private final List<TransformedGridItem> items;
	private UnlockFeatureHandler featureHandler;
	private final Context mContext;
	private final int headerResId;

	public GridItemAndHeaderAdapter(Context context, List<TransformedGridItem> items, int headerResId) {
		this.items = items;
		this.headerResId = headerResId;
		this.mInflater = LayoutInflater.from(context);
		this.mContext = context;
	}

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {

		HeaderViewHolder holder;
		final View res;
		// The first position gets a transparent view one pixel high, tagged "noheader", instead of
		// an inflated header.
		if (position == 0) {
			if (convertView != null && convertView.getTag().equals("noheader")) {
				res = convertView;
			}
			else {
				res = new View(mContext);
				res.setTag("noheader");
				res.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
				res.setBackgroundColor(Color.TRANSPARENT);
			}
			
		}
		else {
			// A recycled placeholder has a string tag rather than a holder, so it is replaced by a
			// freshly inflated header.
			if (convertView == null || convertView.getTag().equals("noheader")) {
				convertView = mInflater.inflate(headerResId, parent, false);
				holder = new HeaderViewHolder();
				holder.textView = (TextView) convertView.findViewById(android.R.id.text1);
				holder.unlockButton = (Button) convertView.findViewById(R.id.unlockButton);
				convertView.setTag(holder);
			} else {
				holder = (HeaderViewHolder) convertView.getTag();
			}
			final String title;
			final String buttonText;
			
			if (position < items.size() && position > 0) {
				String prefix = items.get(position).getTypeTextId();
				String defaultPackage = mContext.getPackageName();
				// Resource names are built at run time from the type's text id, so a text id t
				// needs strings named unlock_buttontext_t and unlock_storename_t in the app
				// package. getIdentifier returns 0 when a name is not found.
				int buttonTextId = convertView.getResources().getIdentifier(UNLOCK_BUTTONTEXT_PREFIX + prefix, "string", defaultPackage);
				int storeNameId = convertView.getResources().getIdentifier(UNLOCK_STORENAME_PREFIX + prefix, "string", defaultPackage);
				title = convertView.getResources().getString(storeNameId);
				buttonText = convertView.getResources().getString(buttonTextId);
			}
			else {
				title = "undef";
				buttonText = "undef";
			}
			holder.textView.setText(title);
			holder.unlockButton.setText(buttonText);
			UnlockType unlockType = items.get(position).getGridShape().getType();
			// The listener is replaced on every bind, so a recycled header always unlocks the type
			// it now shows.
			holder.unlockButton.setOnClickListener(new OnShapesUnlockButtonClickListener(unlockType, featureHandler));
			if (featureHandler.isUnlocked(unlockType)) {
				holder.unlockButton.setVisibility(View.GONE);
			}
			else {
				holder.unlockButton.setVisibility(View.VISIBLE);
			}
			res = convertView;
		}
		return res;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		final TransformedGridItem item = items.get(position);
		final UnlockType unlockType = item.getGridShape().getType();

		if (convertView == null) {
			RelativeLayout layout = (RelativeLayout) mInflater.inflate(R.layout.griditem, null);
			ImageView imageView = (ImageView) layout.findViewById(R.id.shapedgriditem);
			ImageView lockImageView = (ImageView) layout.findViewById(R.id.lockimage);
			ViewUtil.resizeImageViewWidthToRatio(imageView, 0.5f);
			// Called after the resize so the badge is sized from the image's resized layout
			// params.
			setupLockView(lockImageView, imageView);
			
			convertView = layout;
			holder = new ViewHolder();
			holder.imageView = imageView;
			holder.lockImageView = lockImageView;
			holder.type = unlockType;
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Starts an asynchronous load; the item's task fills in the final image later.
		holder.imageView = item.transformView(holder.imageView);
		
		Bitmap bmp = bitmapForLockType(unlockType);
		
		// A null bitmap clears the badge left on a recycled cell.
		holder.lockImageView.setImageBitmap(bmp);
		return convertView;
	}

	protected void setupLockView(ImageView lockImageView, View image) {
		// The badge is made square using the smaller image side, e.g. a 200 by 120 image gets a
		// 120 by 120 badge.
		final ViewGroup.LayoutParams imageParams = image.getLayoutParams();
		int height;
		if (imageParams.height < imageParams.width) {
			height = imageParams.height;
		}
		else {
			height = imageParams.width;
		}
		ViewGroup.LayoutParams params = lockImageView.getLayoutParams();
		params.height = height;
		params.width = height;
		lockImageView.setLayoutParams(params);
	}

	protected abstract Bitmap bitmapForLockType(UnlockType type);

	/**
	 * Reports locked while no feature handler is set.
	 */
	protected boolean unlockedCheck(UnlockType type, Bitmap lockBmp) {
		return featureHandler != null
				&& featureHandler.isUnlocked(type);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public long getHeaderId(int position) {
		// Items with the same unlock type get the same header id, and so the same header.
		return items.get(position).getGridShape().getType().toInt();
	}

	public UnlockFeatureHandler getFeatureHandler() {
		return featureHandler;
	}

	public void setFeatureHandler(UnlockFeatureHandler featureHandler) {
		this.featureHandler = featureHandler;
	}

	protected Context getContext() {
		return mContext;
	}

}
