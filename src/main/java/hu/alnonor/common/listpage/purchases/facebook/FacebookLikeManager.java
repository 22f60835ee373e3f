/*
 * Records a visit to a Facebook page as an unlock. The page opens as an app profile link or as a
 * web page. When the result comes back, a boolean flag is committed to the shared preferences and
 * the registered hook is notified. isFacebookUnlocked reads that same flag, so the unlock survives
 * restarts.
 */
package hu.alnonor.common.listpage.purchases.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import hu.alnonor.common.R;
import hu.alnonor.common.listpage.purchases.PurchaseUpdateUIHook;

public class FacebookLikeManager {

    private static final String FACEBOOK_CLICKED_PREF = "FacebookClicked";

    private static final String fbGraphId = "000000000000000";

    SharedPreferences sharedPreferences;

    PurchaseUpdateUIHook purchaseUpdateUIHook;

    /**
     * With this constructor handleActivityResult only notifies the hook, and isFacebookUnlocked
     * must not be called because it reads the preferences unconditionally.
     */
    public FacebookLikeManager() {
    }

    public FacebookLikeManager(final SharedPreferences sharedPreferences) {
        this.sharedPreferences = sharedPreferences;
    }

    /**
     * Sets the flag without checking any result code, so every return from the page unlocks.
     * commit writes synchronously before the hook fires, and the method returns false in every
     * case.
     */
    public boolean handleActivityResult() {
        if (sharedPreferences != null) {
            final SharedPreferences.Editor mEdit = sharedPreferences.edit();
            mEdit.putBoolean(FACEBOOK_CLICKED_PREF, true);
            mEdit.commit();
        }
        if (purchaseUpdateUIHook != null) {
            purchaseUpdateUIHook.purchaseHappened();
        }
        return false;
    }

    public boolean isFacebookUnlocked() {
        final boolean isUnlocked = sharedPreferences.getBoolean(FACEBOOK_CLICKED_PREF, false);
        return isUnlocked;
    }

    public PurchaseUpdateUIHook getPurchaseUpdateUIHook() {
        return purchaseUpdateUIHook;
    }

    public void setPurchaseUpdateUIHook(final PurchaseUpdateUIHook purchaseUpdateUIHook) {
        this.purchaseUpdateUIHook = purchaseUpdateUIHook;
    }

    public void openFacebookPage(final Activity    startActivity) {
        final Intent iIntent = getOpenFacebookIntent(startActivity);
        startActivity.startActivity(iIntent);
        // overridePendingTransition has to follow the start call directly to apply to this
        // transition.
        startActivity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    public void openFacebookPageForResult(final Activity startActivity, final int requestCode) {
        final Intent iIntent = getOpenFacebookIntent(startActivity);
        startActivity.startActivityForResult(iIntent, requestCode);
        startActivity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    private Intent getOpenFacebookIntent(final Context context) {
        Intent intent;
        try {
            // getPackageInfo throws when the Facebook app is not installed, which selects the web
            // page instead; any other exception here also falls back to the web page.
            context.getPackageManager().getPackageInfo("com.facebook.katana", 0);
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://profile/" + fbGraphId));
        } catch (final Exception e) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/examplepage"));
        }
        return intent;
    }
}
