/*
 * Sends each unlock action to its own manager and decides whether an unlock type is open by
 * reading those managers' state, all kept in one SharedPreferences file named by the subclass. The
 * host activity forwards its activity results here. The in-app payments manager gets the first
 * chance to consume them; other results are matched by request code, and a thanks popup follows.
 * UI hooks passed in are handed to every manager.
 */
package hu.alnonor.common.listpage.purchases;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import hu.alnonor.common.listpage.UnlockType;
import hu.alnonor.common.listpage.purchases.facebook.FacebookLikeManager;
import hu.alnonor.common.listpage.purchases.inapp.InAppPaymentsManager;
import hu.alnonor.common.listpage.purchases.inapp.InappUI;
import hu.alnonor.common.listpage.purchases.instagram.InstaFollowManager;
import hu.alnonor.common.listpage.purchases.rating.RateAppManager;
import hu.alnonor.common.listpage.purchases.video.VideoAdManager;
import hu.alnonor.common.util.Constants;
import hu.alnonor.common.util.popups.PopupHandler;
import hu.alnonor.common.util.popups.PopupUtil;

public abstract class DefaultUnlockFeatureHandler implements UnlockFeatureHandler, PopupHandler {

    Activity startActivity;

    private final InAppPaymentsManager inAppPaymentsManager;

    private final InstaFollowManager instaFollowManager;

    private final FacebookLikeManager facebookLikeManager;

    private final VideoAdManager videoAdManager;

    private final RateAppManager rateAppManager;

    private final PopupUtil popupUtil;

    /**
     * Calls getPrefsKey, createInAppPAymentsManager and createVideoAdManager while this object is
     * still being constructed, so subclass overrides run before the subclass's own field
     * initializers and must not depend on them.
     */
    public DefaultUnlockFeatureHandler(final Activity startActivity) {
        this.startActivity = startActivity;
        final InappUI inappUI = new InappUI(startActivity);
        // Opened before any manager exists because every manager below except the popup helper
        // receives this same preferences file.
        final SharedPreferences preferences = startActivity.getSharedPreferences(getPrefsKey(), Activity.MODE_PRIVATE);
        inAppPaymentsManager = createInAppPAymentsManager(inappUI, startActivity, preferences);
        // Later fields are still unassigned here, so the payments manager must not call back into
        // this handler during its registration.
        inAppPaymentsManager.setPopupHandler(this);

        instaFollowManager = new InstaFollowManager(preferences);
        facebookLikeManager = new FacebookLikeManager(preferences);
        videoAdManager = createVideoAdManager(startActivity, preferences);
        rateAppManager = new RateAppManager(preferences);
        popupUtil = new PopupUtil(startActivity);
    }

    @Override
    public void unlockByBuy() {
        inAppPaymentsManager.onProButtonClicked(startActivity);
    }

    @Override
    public void unlockByInstaFollow() {
        instaFollowManager.openInstagramFeed(startActivity, Constants.INSTAGRAM_REQUEST_CODE);
    }

    @Override
    public void unlockByRate() {
        rateAppManager.openRatePage(startActivity, Constants.RATE_APP_REQUEST_CODE);
    }

    @Override
    public void unlockByWatchVideo() {
        videoAdManager.onVideoWatchButtonClicked();
    }

    @Override
    public InAppPaymentsManager getInAppManager() {
        return inAppPaymentsManager;
    }

    @Override
    public void unlockByFacebookLike() {
        facebookLikeManager.openFacebookPageForResult(startActivity, Constants.FACEBOOK_REQUEST_CODE);
    }

    @Override
    public void handleActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // A true return means the in-app manager consumed the result. Otherwise the request code
        // is compared against the Instagram, rating and Facebook codes, and any other code is
        // ignored.
        if (!inAppPaymentsManager.handleActivityResult(requestCode, resultCode, data)) {
            if (requestCode == Constants.INSTAGRAM_REQUEST_CODE) {
                instaFollowManager.handleActivityResult(requestCode, resultCode, data);
                // The thanks popup appears whatever resultCode says, so backing out of the opened
                // page still shows it.
                popupThanksDialog(UnlockType.INSTAGRAM);
            } else if (requestCode == Constants.RATE_APP_REQUEST_CODE) {
                rateAppManager.handleActivityResult();
                popupThanksDialog(UnlockType.RATE);
            } else if (requestCode == Constants.FACEBOOK_REQUEST_CODE) {
                facebookLikeManager.handleActivityResult();
                popupThanksDialog(UnlockType.FACEBOOK);
            }
        } else {
            Log.d("ShapeChooserActivity", "onActivityResult handled by IABUtil.");
        }
    }

    @Override
    public boolean isUnlocked(final UnlockType unlockType) {
        boolean isUnlocked = false;
        // A null unlockType throws NullPointerException at the switch, and an enum constant with
        // no case here leaves the result false.
        switch (unlockType) {
        case BASIC: {
            isUnlocked = true;
            break;
        }
        case BUYABLE: {
            isUnlocked = inAppPaymentsManager.isProPackBought();
            break;
        }
        // VIDEO_AD and FACEBOOK share one test, so the stored Facebook flag or a video unlock
        // opens both. With the default video manager, which reports false, both open only after
        // the Facebook page has returned a result.
        case VIDEO_AD:
        case FACEBOOK: {
            isUnlocked = facebookLikeManager.isFacebookUnlocked() || videoAdManager.isVideoAdUnlocked();
            break;
        }
        case INSTAGRAM: {
            // The Instagram and rating routes can also be unlocked by their own in-app packs,
            // separate from the pro pack checked for BUYABLE.
            isUnlocked = instaFollowManager.isInstaFollowUnlocked() || inAppPaymentsManager.isInstagramPackBought();
            break;
        }
        case RATE: {
            isUnlocked = rateAppManager.isRateAppUnlocked() || inAppPaymentsManager.isRatePackBought();
            break;
        }
        }
        return isUnlocked;
    }

    @Override
    public void popupUnlockDialog(final UnlockType unlockType) {
        popupUtil.showUnlockPopup(unlockType, this);

    }

    @Override
    public void popupThanksDialog(final UnlockType unlockType) {
        popupUtil.showThanksPopup(unlockType);

    }

    /**
     * The in-app manager takes the hook through an add method and the rest through setters, so on
     * the Facebook manager a second call replaces the earlier hook.
     */
    public void addPurchaseUpdateUIHook(final PurchaseUpdateUIHook purchaseUpdateUIHook) {
        rateAppManager.setPurchaseUpdateUIHook(purchaseUpdateUIHook);
        if (videoAdManager != null) {
            videoAdManager.setPurchaseUpdateUIHook(purchaseUpdateUIHook);
        }
        instaFollowManager.setPurchaseUpdateUIHook(purchaseUpdateUIHook);
        inAppPaymentsManager.addPurchaseUpdateUIHook(purchaseUpdateUIHook);
        facebookLikeManager.setPurchaseUpdateUIHook(purchaseUpdateUIHook);
    }

    public abstract String getPrefsKey();

    public abstract InAppPaymentsManager createInAppPAymentsManager(InappUI inappUI, Context startActivity,
                                                                    SharedPreferences preferences);

    /**
     * Default video manager with empty zone and app ids that never reports an unlock. A subclass
     * can override this method to supply a working one, keeping in mind that it runs from the
     * constructor.
     */
    protected VideoAdManager createVideoAdManager(final Activity startActivity, final SharedPreferences preferences) {
        return new VideoAdManager(startActivity, preferences) {

            @Override
            public String getZoneId() {
                return "";
            }

            @Override
            public String getVideoAppId() {
                return "";
            }

            @Override
            public boolean isVideoAdUnlocked() {
                return false;
            }
        };
    }

}
