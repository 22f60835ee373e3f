/*
 * Connects popup requests to in-app purchases. An unlock request shows the buy-pro dialog, whose
 * buy button starts the pro purchase on the stored activity through the payments manager. A thanks
 * request shows the thank-you dialog for the given unlock type. All three collaborators are fixed
 * at construction and used by every call.
 */
package hu.alnonor.common.util.popups;

import android.app.Activity;

import hu.alnonor.common.listpage.UnlockType;
import hu.alnonor.common.listpage.purchases.inapp.InAppPaymentsLockHandler;
import hu.alnonor.common.listpage.purchases.inapp.InAppPaymentsManager;

public class DefaultPopupHandler implements PopupHandler {
    private final PopupUtil popupUtil;
    private final InAppPaymentsManager inAppPaymentsManager;
    private final Activity activity;

    public DefaultPopupHandler(PopupUtil popupUtil, InAppPaymentsManager inAppPaymentsManager, Activity activity){
        this.popupUtil = popupUtil;
        this.inAppPaymentsManager = inAppPaymentsManager;
        this.activity = activity;
    }

    @Override
    public void popupUnlockDialog(UnlockType unlockType) {
        // The anonymous handler calls the manager only when its methods run, so each click sees
        // the manager's state at that moment.
        popupUtil.showBuyProPopup(new InAppPaymentsLockHandler() {
            @Override
            public void unlockByBuy() {
                inAppPaymentsManager.onProButtonClicked(activity);
            }
            @Override
            public boolean isProBought() {
                return inAppPaymentsManager.isProPackBought();
            }});
    }

    @Override
    public void popupThanksDialog(UnlockType unlockType) {
        popupUtil.showThanksPopup(unlockType);
    }
}
