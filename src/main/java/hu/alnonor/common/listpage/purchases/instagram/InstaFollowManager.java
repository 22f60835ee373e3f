/*
 * Grants a reward for visiting an Instagram profile. openInstagramFeed opens the profile for a
 * result. handleActivityResult, when the caller routes the result back, stores a flag in
 * SharedPreferences and notifies the hook. isInstaFollowUnlocked reads that flag.
 */
package hu.alnonor.common.listpage.purchases.instagram;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import hu.alnonor.common.R;
import hu.alnonor.common.listpage.purchases.PurchaseUpdateUIHook;

/**
 * Handles the IO part of opening the Instagram feed
 *
 */
public class InstaFollowManager {
  private static final String INSTAGRAM_PROFILE = "sampleprofile";
  private static final String INSTA_FOLLOWED_PREF = "InstaFollowed";
  
  PurchaseUpdateUIHook purchaseUpdateUIHook;
  SharedPreferences sharedPreferences;
  
  public InstaFollowManager(SharedPreferences sharedPreferences) {
    this.sharedPreferences = sharedPreferences;
  }
  
  public void openInstagramFeed(Activity startActivity, int requestCode) {
    try {
      // getLaunchIntentForPackage returns null when the app is not installed. setComponent then
      // throws, and the catch opens the web profile instead.
      Intent iIntent = startActivity.getPackageManager().getLaunchIntentForPackage("com.instagram.android");
      iIntent.setComponent(new ComponentName("com.instagram.android", "com.instagram.android.activity.UrlHandlerActivity"));
      iIntent.setData(Uri.parse("http://instagram.com/_u/" + INSTAGRAM_PROFILE));
      startActivity.startActivityForResult(iIntent, requestCode);
      startActivity.overridePendingTransition(R.anim.slide_in_right,
          R.anim.slide_out_left);
    } catch (Exception e) {
      // Also reached when starting the app activity itself fails. The same request code is used,
      // so the caller handles both paths alike.
      startActivity.startActivityForResult(new Intent(Intent.ACTION_VIEW, Uri.parse("http://instagram.com/" + INSTAGRAM_PROFILE)),
          requestCode);
      startActivity.overridePendingTransition(R.anim.slide_in_right,
          R.anim.slide_out_left);
    }
  }

  public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
    // Any request or result code counts as a follow. Nothing is stored unless a hook is set, so
    // without a hook the unlock is not recorded.
    if (purchaseUpdateUIHook != null && sharedPreferences != null) {
      SharedPreferences.Editor mEdit = sharedPreferences.edit();
      mEdit.putBoolean(INSTA_FOLLOWED_PREF, true);
      mEdit.commit();

      purchaseUpdateUIHook.purchaseHappened();
    }
    // Always returns false, whether or not the flag was written.
    return false;
  }
  
  public boolean isInstaFollowUnlocked() {
    // Defaults to false when the flag has never been written.
    boolean isUnlocked = sharedPreferences.getBoolean(INSTA_FOLLOWED_PREF, false);
    return isUnlocked;
  }

  public PurchaseUpdateUIHook getPurchaseUpdateUIHook() {
    return purchaseUpdateUIHook;
  }

  public void setPurchaseUpdateUIHook(PurchaseUpdateUIHook purchaseUpdateUIHook) {
    this.purchaseUpdateUIHook = purchaseUpdateUIHook;
  }
}
