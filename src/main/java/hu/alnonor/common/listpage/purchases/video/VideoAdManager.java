/*
 * Unlocks a reward with AdColony rewarded video. The constructor configures AdColony with the
 * subclass's app and zone ids and registers this object for reward and availability callbacks.
 * onVideoWatchButtonClicked builds and shows an ad with confirmation and results dialogs. A
 * successful reward stores a SharedPreferences flag and notifies the optional hook, and
 * isVideoAdUnlocked reads that flag.
 */
package hu.alnonor.common.listpage.purchases.video;

import android.app.Activity;
import android.content.SharedPreferences;

import com.jirbo.adcolony.AdColony;
import com.jirbo.adcolony.AdColonyAd;
import com.jirbo.adcolony.AdColonyAdAvailabilityListener;
import com.jirbo.adcolony.AdColonyAdListener;
import com.jirbo.adcolony.AdColonyV4VCAd;
import com.jirbo.adcolony.AdColonyV4VCListener;
import com.jirbo.adcolony.AdColonyV4VCReward;

import hu.alnonor.common.listpage.purchases.PurchaseUpdateUIHook;

public abstract class VideoAdManager implements AdColonyAdListener, AdColonyV4VCListener, AdColonyAdAvailabilityListener {

  private static final String VIDEO_VIEWED_PREF = "VideoAdViewed";
  /**
   * Static, so it is shared by every instance. The availability callback overwrites it.
   */
  public static boolean videoAdAvailable = false;
  private final SharedPreferences sharedPreferences;
  PurchaseUpdateUIHook purchaseUpdateUIHook;
  // V4VC ad object we'll use to display ads
  private AdColonyV4VCAd v4vc_ad;

  public VideoAdManager(Activity baseActivity, SharedPreferences preferences) {
    this.sharedPreferences = preferences;

    // getVideoAppId and getZoneId are called from this constructor, before subclass fields are
    // initialized, so implementations should not depend on subclass fields.
    AdColony.configure(baseActivity, "version:1.2,store:google", getVideoAppId(), getZoneId());
    // Set listener for V4VC callbacks
    AdColony.addV4VCListener(this);

    AdColony.addAdAvailabilityListener(this);
  }

  /**
   * Each click builds a new ad object that replaces the previous one in v4vc_ad.
   */
  public void onVideoWatchButtonClicked() {
    // Create the ad object
    v4vc_ad = new AdColonyV4VCAd(getZoneId())
        .withListener(this)
        .withConfirmationDialog()
        .withResultsDialog();

    // Display the ad
    if (v4vc_ad != null) {
      v4vc_ad.show();
    }
  }

  // Nothing to do when an ad play attempt has finished
  public void onAdColonyAdAttemptFinished(AdColonyAd ad) {
  }

  // Nothing to do when an ad play attempt starts
  public void onAdColonyAdStarted(AdColonyAd ad) {
  }

public void onAdColonyAdAvailabilityChange(boolean available, String zone_id) {
    // The zone id is ignored, so a change for any zone updates the one shared flag.
    videoAdAvailable = available;
}

public void onAdColonyV4VCReward(AdColonyV4VCReward reward) {
    // A successful reward unlocks the video pack
    if (reward.success()) {
      SharedPreferences.Editor mEdit = sharedPreferences.edit();
      mEdit.putBoolean(VIDEO_VIEWED_PREF, true);
      mEdit.commit();

      // The flag is already committed before this step, so a missing hook only skips the UI
      // refresh.
      if(purchaseUpdateUIHook != null) {
        purchaseUpdateUIHook.purchaseHappened();
      }
    }
  }
  
  public boolean isVideoAdUnlocked() {
    // Defaults to false until a successful reward has been recorded.
    boolean isUnlocked = sharedPreferences.getBoolean(VIDEO_VIEWED_PREF, false);
    return isUnlocked;
  }

  public PurchaseUpdateUIHook getPurchaseUpdateUIHook() {
    return purchaseUpdateUIHook;
  }

  public void setPurchaseUpdateUIHook(PurchaseUpdateUIHook purchaseUpdateUIHook) {
    this.purchaseUpdateUIHook = purchaseUpdateUIHook;
  }

  public abstract String getVideoAppId();

  public abstract String getZoneId();

}
