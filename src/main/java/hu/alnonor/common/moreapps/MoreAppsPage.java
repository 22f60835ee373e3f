/*
 * Controls a slide-in "more apps" panel. The constructor attaches a MoreAppsListAdapter to the
 * panel's list, and slideUp and slideDown animate the panel in and out. Two flags are shared
 * between the slide methods and their animation callbacks: isAnimating makes calls that arrive
 * mid-animation do nothing, and isMoreAppsVisible reports whether the panel is shown or being
 * shown. Subclasses supply the app name, its banner key, a preferences file name and extra click
 * handlers through the abstract methods. setupListeners wires fixed views in the panel to
 * Instagram, Facebook, Play Store, share and support actions, then calls setupAdditionalListeners.
 */
package hu.alnonor.common.moreapps;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ListView;

import hu.alnonor.common.R;
import hu.alnonor.common.cutpage.AnimationEndListener;
import hu.alnonor.common.listpage.purchases.facebook.FacebookLikeManager;
import hu.alnonor.common.listpage.purchases.instagram.InstaFollowManager;
import hu.alnonor.common.util.AnimateUtil;
import hu.alnonor.common.util.Constants;

public abstract class MoreAppsPage {
	
	/**
	 * Becomes true at the start of slideUp but false only at the end of slideDown, so it stays
	 * true while the panel slides away.
	 */
	private boolean isMoreAppsVisible = false;
	/**
	 * Set before an animation starts and cleared only in its end callback. Both slide methods do
	 * nothing while it is true.
	 */
	private boolean isAnimating = false;
	protected View moreappsLayout;
	
	/**
	 * The field is taken from the activity's R.id.moreappslayout, while the list is looked up in
	 * the moreappsLayout parameter. getAppName and getAppNameKey are called here, before any
	 * subclass constructor body has run.
	 */
	public MoreAppsPage(View moreappsLayout, Activity startActivity) {
		this.moreappsLayout = startActivity.findViewById(R.id.moreappslayout);
		final MoreAppsListAdapter appsListAdapter = new MoreAppsListAdapter(startActivity.getLayoutInflater(), startActivity, getAppName(), getAppNameKey());
		final ListView list = (ListView) moreappsLayout.findViewById(R.id.moreapps_list);
		list.setAdapter(appsListAdapter);
	}
	
	/**
	 * Each view id looked up here must exist in the panel layout, because each result is used
	 * without a null check.
	 */
	private void setupListeners(final Activity starterActivity) {
		final View followView = moreappsLayout.findViewById(R.id.morepageFollow);
		final View likeView = moreappsLayout.findViewById(R.id.morepageLike);
		
		final View meowView = moreappsLayout.findViewById(R.id.morepageMeow);
		final View swagView = moreappsLayout.findViewById(R.id.morepageSwag);
		final View shareView = moreappsLayout.findViewById(R.id.sharelayout);
		final View rateView = moreappsLayout.findViewById(R.id.ratelayout);
		final View supportView = moreappsLayout.findViewById(R.id.supportlayout);
		
		followView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The preferences file named by getPrefsKey is opened at click time in private
				// mode and handed to InstaFollowManager.
				SharedPreferences preferences = starterActivity.getSharedPreferences(getPrefsKey(), Activity.MODE_PRIVATE);
				final InstaFollowManager instaFollowManager = new InstaFollowManager(preferences);
				instaFollowManager.openInstagramFeed(starterActivity, Constants.INSTAGRAM_REQUEST_CODE );
			}
		});
		
		likeView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				FacebookLikeManager facebookLikeManager = new FacebookLikeManager();
				facebookLikeManager.openFacebookPage(starterActivity);
			}
		});
		
		meowView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// These package names are hardcoded and match the "meow" and "swag" banners in
				// MoreAppsListAdapter.
				openGooglePlayPage(starterActivity, "com.don.meow");
			}
		});

		
		swagView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				openGooglePlayPage(starterActivity, "com.don.swaganimals");
			}
		});
		
		shareView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				final ShareAndSupportManager shareAndSupportManager = new ShareAndSupportManager();
				shareAndSupportManager.share(starterActivity, getAppName()+" for Android");				
			}
		});
		
		rateView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Rating opens the running app's own store page.
				openGooglePlayPage(starterActivity, Constants.getPackageName(starterActivity));			
			}
		});
		
		supportView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ShareAndSupportManager shareAndSupportManager = new ShareAndSupportManager();
				shareAndSupportManager.support(starterActivity, getAppName()+" Android support");
			}
		});
		
		// any additional listener implemented for a specific application must be in its class
		setupAdditionalListeners(starterActivity);
	}
	
	public void slideUp() {
		if (!isAnimating) {
			// The panel is made visible before the animation so the slide-in can be seen, and the
			// visible flag is set immediately.
			moreappsLayout.setVisibility(View.VISIBLE);
			final AnimateUtil animutil = new AnimateUtil();
			isAnimating = true;
			isMoreAppsVisible = true;
			// The callback runs when the animation finishes. Until then, further slideUp or
			// slideDown calls are ignored, not queued.
			animutil.slideUp(moreappsLayout , new AnimationEndListener() {
				
				@Override
				public void onAnimationEnd() {
					isAnimating = false;
				}
			});
		}
	}
	
	public void slideDown() {
		if (!isAnimating) {
			final AnimateUtil animutil = new AnimateUtil();
			isAnimating = true;
			// The panel is hidden with GONE, and the visible flag cleared, only after the
			// slide-out ends, so it stays on screen while it moves.
			animutil.slideDown(moreappsLayout , new AnimationEndListener() {
				
				@Override
				public void onAnimationEnd() {
					isAnimating = false;
					isMoreAppsVisible = false;
					moreappsLayout.setVisibility(View.GONE);
				}
			});
		}
	}
	
	/**
	 * opens url. If it's not installed , opens the webpage of the market 
	 * @param starterActivity
	 * @param link
	 */
	public void openGooglePlayPage(Activity starterActivity, String link) {
		try {
		    // Uses the same market-then-web fallback as MoreAppsListAdapter.openGooglePlayPage,
		    // but the fallback address here is http rather than https.
		    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="+link ));
		    starterActivity.startActivity(intent);
		    starterActivity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		} catch (ActivityNotFoundException anfe) {
		    starterActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + link)));
		}
	}
	
	public boolean isMoreAppsVisible() {
		return isMoreAppsVisible;
	}
	
	/**
	 * The setters change state directly without animating. For example, setAnimating(true) with no
	 * running animation turns slideUp and slideDown into no-ops until it is set back to false.
	 */
	public void setMoreAppsVisible(boolean isMoreAppsVisible)
	{
		this.isMoreAppsVisible = isMoreAppsVisible;
	}
	
	public boolean isAnimating() {
		return isAnimating;
	}
	
	public void setAnimating(boolean isAnimating) {
		this.isAnimating = isAnimating;
	}

	public View getMoreappsLayout() {
		return moreappsLayout;
	}

	/**
	 * Later slides and listener lookups use the new view, but the adapter attached in the
	 * constructor stays on the old list.
	 */
	public void setMoreappsLayout(View moreappsLayout) {
		this.moreappsLayout = moreappsLayout;
	}

	/**
	 * Called as the last step of setupListeners, after the shared views are wired, to add
	 * app-specific click handlers.
	 */
	public abstract void setupAdditionalListeners(Activity starterActivity);
	/**
	 * name of the shared preference file to read/write shared preference informations
	 * @return
	 */
	public abstract String getPrefsKey();

	/**
	 * name of the own application. It is used in the subjects of the share and support functions
	 * @return
	 */
	public abstract String getAppName();

	/**
	 * some key to differentiate the apps. This is the own apps key, so it's not displayed on the page 
	 * @return
	 */
	public abstract String getAppNameKey();
	
}
