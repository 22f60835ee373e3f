/*
 * Grants a reward for opening the app's store page. openRatePage tries the Play Store market URI
 * for a result and falls back to the web listing. handleActivityResult persists a flag and
 * notifies the optional hook. isRateAppUnlocked reads that flag, which is false until it is
 * written.
 */
package hu.alnonor.common.listpage.purchases.rating;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import hu.alnonor.common.R;
import hu.alnonor.common.listpage.purchases.PurchaseUpdateUIHook;
import hu.alnonor.common.util.Constants;

/**
 * Handles the IO part of opening rating page
 *
 */
public class RateAppManager {
  
  private static final String RATE_APP_CLICKED_PREF = "RateAppClicked";
  
  PurchaseUpdateUIHook purchaseUpdateUIHook;
  SharedPreferences sharedPreferences;
  
  public RateAppManager(SharedPreferences sharedPreferences) {
    this.sharedPreferences = sharedPreferences;
  }
  
  public void openRatePage(Activity starterActivity, int requestCode) {
    // The package name becomes the id in both the market and the web URL.
    String appName = Constants
        .getPackageName(starterActivity);
    try {
      Intent intent = new Intent(Intent.ACTION_VIEW,
          Uri.parse("market://details?id=" + appName));
      starterActivity.startActivityForResult(intent, requestCode);
      starterActivity.overridePendingTransition(R.anim.slide_in_right,
          R.anim.slide_out_left);
    } catch (ActivityNotFoundException anfe) {
      // The web fallback uses startActivity with no request code, so this path produces no
      // activity result and no slide animation.
      starterActivity.startActivity(new Intent(Intent.ACTION_VIEW,
          Uri.parse("http://play.google.com/store/apps/details?id="
              + appName)));
    }
  }

  public boolean handleActivityResult() {
    // Unlike the Instagram flow, the flag is written whether or not a hook is set, and without
    // checking any result.
    SharedPreferences.Editor mEdit = sharedPreferences.edit();
    mEdit.putBoolean(RATE_APP_CLICKED_PREF, true);
    mEdit.commit();

    if(purchaseUpdateUIHook != null) {
      purchaseUpdateUIHook.purchaseHappened();
    }
    // Always returns false.
    return false;
  }

  public boolean isRateAppUnlocked() {
    boolean isUnlocked = sharedPreferences.getBoolean(RATE_APP_CLICKED_PREF, false);
    return isUnlocked;
  }

  public PurchaseUpdateUIHook getPurchaseUpdateUIHook() {
    return purchaseUpdateUIHook;
  }

  public void setPurchaseUpdateUIHook(PurchaseUpdateUIHook purchaseUpdateUIHook) {
    this.purchaseUpdateUIHook = purchaseUpdateUIHook;
  }
  
}
