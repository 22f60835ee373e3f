/*
 * Contract for starting each unlock route, asking whether an unlock type is open, and receiving
 * forwarded activity results. It also exposes the in-app payments manager to callers that need it
 * directly.
 */
package hu.alnonor.common.listpage.purchases;

import android.content.Intent;

import hu.alnonor.common.listpage.UnlockType;
import hu.alnonor.common.listpage.purchases.inapp.InAppPaymentsManager;

public interface UnlockFeatureHandler {

    void unlockByBuy();

    void unlockByInstaFollow();

    void unlockByRate();

    void unlockByWatchVideo();

    void unlockByFacebookLike();

    boolean isUnlocked(UnlockType type);

    void handleActivityResult(int requestCode, int resultCode, Intent data);

    InAppPaymentsManager getInAppManager();
}
