/*
 * Supplies the app-specific parts to the shared unlock handler: the preferences key from
 * IFSConstants, a pro-pack payments manager built with its three-argument constructor, and no
 * video ad manager, because createVideoAdManager returns null.
 */
package hu.talsano.instafullsize.purchases;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import hu.alnonor.common.listpage.purchases.DefaultUnlockFeatureHandler;
import hu.alnonor.common.listpage.purchases.inapp.InAppPaymentsManager;
import hu.alnonor.common.listpage.purchases.inapp.InappUI;
import hu.alnonor.common.listpage.purchases.video.VideoAdManager;
import hu.talsano.instafullsize.util.IFSConstants;

public class IFSUnlockFeatureHandler extends DefaultUnlockFeatureHandler {

    public IFSUnlockFeatureHandler(Activity listActivity) {
        super(listActivity);
    }

    @Override
    public String getPrefsKey() {
        return IFSConstants.PREFS_KEY;
    }

    @Override
    public InAppPaymentsManager createInAppPAymentsManager(InappUI inAppUi,
                                                           Context context,
                                                           SharedPreferences sharedPreferences) {

        // The three-argument constructor binds the billing service at once, so each call starts a
        // new binding.
        return new IFSInAppPaymentsManager(inAppUi, context, sharedPreferences);
    }

    @Override
    protected VideoAdManager createVideoAdManager(Activity listActivity, SharedPreferences sharedPreferences) {
        return null;
    }
}
