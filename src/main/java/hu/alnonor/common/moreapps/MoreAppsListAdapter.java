/*
 * Feeds a ListView with a fixed sequence of rows: an Instagram image, a Facebook image, one image
 * per sibling app banner, and three "support us" rows for support, share and rating, with a
 * divider row between entries. The row kind comes only from the position, via getItemViewType, and
 * getView uses it both to inflate or reuse a row view and to fill it. The constructor builds the
 * banner list once and leaves out the caller's own app. getCount, isDivider and the banner index
 * formula all depend on that list's size. Clicks open Instagram, Facebook, the Play Store or the
 * share and email flows through the starting activity.
 */
package hu.alnonor.common.moreapps;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import hu.alnonor.common.R;
import hu.alnonor.common.listpage.purchases.facebook.FacebookLikeManager;
import hu.alnonor.common.listpage.purchases.instagram.InstaFollowManager;
import hu.alnonor.common.util.Constants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MoreAppsListAdapter extends BaseAdapter{
	/**
	 * The three type ids must stay in 0..VIEW_TYPE_COUNT-1, because ListView uses getItemViewType
	 * results as indexes into its pools of recycled views.
	 */
	private static final int VIEW_TYPE_COUNT = 3;
	private static final int TYPE_DIVIDER = 1;
	private static final int TYPE_IMAGE = 0;
	private static final int TYPE_SUPPORT_US_LAYOUT = 2;
	
	
	
	private final String appName;
	private final LayoutInflater layoutInflater;
	private final Activity starterActivity;
	private final List<AppBanner> otherAppsBanners;
	/**
	 * The market scheme is tried first. The https web address is the fallback that
	 * openGooglePlayPage uses.
	 */
	private final String MARKET_LINK_PREFIX = "market://details?id=";
	private final String STORE_LINK_PREFIX = "https://play.google.com/store/apps/details?id=";
	/**
	 * ownKey must equal one of the map keys below, e.g. "meow", to hide the running app. An
	 * unknown or null key removes nothing, so all six banners are shown.
	 */
	public MoreAppsListAdapter( LayoutInflater layoutInflater, Activity starterActivity, String appName, String ownKey) {
		this.layoutInflater = layoutInflater;
		this.starterActivity = starterActivity;
		this.appName = appName;

		// The keys serve only to drop ownKey. Afterwards the banners are copied out of the map
		// into a list.
		Map<String, AppBanner> otherAppsBannersMap = new HashMap<String, AppBanner>();
		otherAppsBannersMap.put("meow", new AppBanner(R.drawable.meow,"com.don.meow"));
		otherAppsBannersMap.put("swag", new AppBanner(R.drawable.swag, "com.don.swaganimals"));
		otherAppsBannersMap.put("filteryonetouch", new AppBanner(R.drawable.filteryonetouch, "hu.talsano.filteryonetouch"));
		otherAppsBannersMap.put("reflection", new AppBanner(R.drawable.reflection, "hu.alnonor.reflection"));
		otherAppsBannersMap.put("instashapepro", new AppBanner(R.drawable.instashape, "hu.alnonor.instashapepro"));
		otherAppsBannersMap.put("loveapp", new AppBanner(R.drawable.love, "com.don.loveapp"));
		
		
		otherAppsBannersMap.remove(ownKey);
		
		otherAppsBanners = new ArrayList<AppBanner>();
		// HashMap guarantees no iteration order, so banners appear in the map's iteration order,
		// not in the order of the put calls above.
		otherAppsBanners.addAll(otherAppsBannersMap.values());
	 
	}
	
	@Override
	public int getCount() {
		// With N banners the count is 2N+8. For example, five banners give 18 rows: positions 0-1
		// are the social images, 2..11 alternate divider and banner, then come divider/support
		// (12-13), divider/share (14-15) and divider/rate (16-17).
		return otherAppsBanners.size() * 2  // app banners, each with a divider
				 + 2 // instagram and facebook images
				 + 6; // support us layouts, each with a divider
	}

	@Override
	public int getViewTypeCount() {
		return VIEW_TYPE_COUNT;
	}
	

	@Override
	public int getItemViewType(int position) {
		// Support rows are tested first because they sit at odd positions, which isDivider would
		// otherwise classify as images.
		return isSupportLayoutPosition(position) ? TYPE_SUPPORT_US_LAYOUT : isDivider(position) ? TYPE_DIVIDER : TYPE_IMAGE;
	}
	
	
	protected boolean isSupportLayoutPosition(int position) {
		// The three support rows are the last, third-to-last and fifth-to-last positions. With 18
		// rows these are 17 (rate), 15 (share) and 13 (support).
		return position == getCount() - 1 || position == getCount() - 3 || position == getCount() - 5;
	}
	
	private boolean isDivider(int position) {
		// Positions 0 and 1 are the two social images, so the even/odd rule starts at 2. From 2
		// on, every even position is a divider and every odd one is a banner or a support row.
		if (position <= 1)
			return false;
		return position % 2 == 0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Only the holder that matches the row type gets filled. The other one is not used for
		// that type.
		ImageViewHolder imageViewHolder = null;
		SupportLayoutViewHolder supportLayoutViewHolder = null;
		
		View v;
		final int type = getItemViewType(position);
		System.out.println("getView " + position + " " + convertView + " type = " + type);
		// A new row is inflated only when ListView has no recycled view. Because getViewTypeCount
		// and getItemViewType are overridden, a recycled convertView has the same type as this
		// position, so the tag cast in the else branch matches the holder class.
		if (convertView == null) {
			imageViewHolder = new ImageViewHolder();
			supportLayoutViewHolder = new SupportLayoutViewHolder();
			DividerViewHolder dividerViewHolder = new DividerViewHolder();
			switch (type) {
			case TYPE_IMAGE:
				v = layoutInflater.inflate(R.layout.moreapps_image, null);
				imageViewHolder.imageView = (ImageView) v.findViewById(R.id.image);
				v.setTag(imageViewHolder);
				break;
			case TYPE_DIVIDER:
				v = layoutInflater.inflate(R.layout.moreapps_divider, null);
				dividerViewHolder.divider = v.findViewById(R.id.divider);
				v.setTag(dividerViewHolder);
				break;
			case TYPE_SUPPORT_US_LAYOUT:
				v = layoutInflater.inflate(R.layout.moreapps_support_layout, null);	
				supportLayoutViewHolder.imageView = (ImageView) v.findViewById(R.id.logo);
				supportLayoutViewHolder.titleTextView = (TextView) v.findViewById(R.id.title);
				supportLayoutViewHolder.descriptionTextView = (TextView) v.findViewById(R.id.text);
				supportLayoutViewHolder.layout = (RelativeLayout) v.findViewById(R.id.layout);
				v.setTag(supportLayoutViewHolder);
				break;
			default:
				v = null;
			}
			convertView = v;
		} else {
			// Dividers have nothing to bind, so their reused tag is not read.
			switch (type) {
			case TYPE_IMAGE:
				imageViewHolder = (ImageViewHolder) convertView.getTag();
				break;
			case TYPE_SUPPORT_US_LAYOUT:
				supportLayoutViewHolder = (SupportLayoutViewHolder) convertView.getTag();
				break;
			default:
				break;
			}
		}
		
		switch (type) {
		case TYPE_IMAGE:
			// Listeners are set again on every bind, so a recycled image view never keeps the
			// click target of the position it showed before.
			if (position == 0) {
				imageViewHolder.imageView.setImageResource(R.drawable.insta_more);
				imageViewHolder.imageView.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						InstaFollowManager instaFollowManager = new InstaFollowManager(null);
						instaFollowManager.openInstagramFeed(starterActivity, Constants.INSTAGRAM_REQUEST_CODE );
					}
				});
			} else if (position == 1)  {
				imageViewHolder.imageView.setImageResource(R.drawable.fb_more);
				imageViewHolder.imageView.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						FacebookLikeManager facebookLikeManager = new FacebookLikeManager();
						facebookLikeManager.openFacebookPage(starterActivity);
					}
				});
			} else {
					// Banners sit at odd positions starting from 3. Position 3 gives 3/2-1 = 0 and
					// 5 gives 1, and the last banner at 2N+1 gives N-1, so the index stays inside
					// otherAppsBanners.
					final int bannerPosition = position / 2 - 1; // 3 > 0, 5 > 1
					final AppBanner banner = otherAppsBanners.get(bannerPosition);
					imageViewHolder.imageView.setImageResource(banner.getDrawableId());
					imageViewHolder.imageView.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							openGooglePlayPage(starterActivity, banner.getLinkToAppStore());
						}
					});
			}
			break;
		case TYPE_DIVIDER:
			break;
		case TYPE_SUPPORT_US_LAYOUT:
			// Text, icon and action depend on which of the three tail positions this is. The
			// listener goes on the whole RelativeLayout, so the entire row can be clicked.
			if (position == getCount() - 1) {
				supportLayoutViewHolder.titleTextView.setText(R.string.ratetitle);
				supportLayoutViewHolder.descriptionTextView.setText(R.string.ratedescription);
				supportLayoutViewHolder.imageView.setImageResource(R.drawable.rating);
				supportLayoutViewHolder.layout.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Rating opens the running app's own store page, using the package name
						// from Constants.
						openGooglePlayPage(starterActivity, Constants.getPackageName(starterActivity));
					}
				});
			} else if (position == getCount() - 3) {
				supportLayoutViewHolder.titleTextView.setText(R.string.sharetitle);
				supportLayoutViewHolder.descriptionTextView.setText(R.string.sharedescription);
				supportLayoutViewHolder.imageView.setImageResource(R.drawable.share);
				supportLayoutViewHolder.layout.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						ShareAndSupportManager shareAndSupportManager = new ShareAndSupportManager();
						// The app name plus a suffix becomes the subject passed to
						// ShareAndSupportManager. Support uses the same pattern below.
						shareAndSupportManager.share(starterActivity, appName+" for Android");
					}
				});
			} else if (position == getCount() - 5) {
				supportLayoutViewHolder.titleTextView.setText(R.string.supporttitle);
				supportLayoutViewHolder.descriptionTextView.setText(R.string.supportdescription);
				supportLayoutViewHolder.imageView.setImageResource(R.drawable.support);
				supportLayoutViewHolder.layout.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						ShareAndSupportManager shareAndSupportManager = new ShareAndSupportManager();
						shareAndSupportManager.support(starterActivity, appName+" Android support");
					}
				});
			}
			
			break;
		default:
			break;
		}
		
		return convertView;
	}
	
	/**
	 * opens url. If it's not installed , opens the webpage of the market 
	 * @param starterActivity
	 * @param link
	 */
	public void openGooglePlayPage(Activity starterActivity, String link) {
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(MARKET_LINK_PREFIX + link));
			starterActivity.startActivity(intent);
			// The slide transition is applied only when the market intent started. The web
			// fallback opens with the default animation.
			starterActivity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		} catch (ActivityNotFoundException anfe) {
			// Reached when no installed app handles the market scheme. The https store page is
			// then opened by whatever handles web links.
			starterActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(STORE_LINK_PREFIX + link)));
		}
	}
	
	/**
	 * Used to make images clickable and open a page either in the Play Store application or on web
	 */
	public static class ImageViewHolder {
		public ImageView imageView;
	}

	/**
	 * Used to show a layout (image, title, description text) to support the apps
	 */
	public static class SupportLayoutViewHolder {
		public ImageView imageView;
		public TextView titleTextView;
		public TextView descriptionTextView;
		/**
		 * The whole row is the click target, rather than just the image or the text.
		 */
		public RelativeLayout layout;
	}
	
	/**
	 * View with only a divider
	 */
	public static class DividerViewHolder {
		public View divider;
	}


	
	
}
