/*
 * Declares the unlock-prompt and thank-you popups, each requested per unlock type.
 */
package hu.alnonor.common.util.popups;

import hu.alnonor.common.listpage.UnlockType;

public interface PopupHandler {
    public void popupUnlockDialog(UnlockType unlockType);
    public void popupThanksDialog(UnlockType unlockType);
}
