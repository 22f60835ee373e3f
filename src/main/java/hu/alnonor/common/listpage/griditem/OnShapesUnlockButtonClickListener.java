/*
 * Turns a tap on a header's unlock button, or on a dialog button, into the unlock flow for one
 * unlock type. A view click first records an analytics event naming the type. A dialog click
 * dismisses the dialog afterwards. Both go through the private onClick, which calls the handler
 * method matching the type; other types do nothing.
 */
package hu.alnonor.common.listpage.griditem;

import android.content.DialogInterface;
import android.view.View;

import hu.alnonor.common.listpage.UnlockType;
import hu.alnonor.common.listpage.purchases.UnlockFeatureHandler;
import hu.alnonor.common.util.GAnalyticsHelper;

public class OnShapesUnlockButtonClickListener implements View.OnClickListener, DialogInterface.OnClickListener {

	UnlockType type;
	UnlockFeatureHandler unlockHandler;
	
	public OnShapesUnlockButtonClickListener(UnlockType type, UnlockFeatureHandler unlockHandler) {
		super();
		this.type = type;
		this.unlockHandler = unlockHandler;
	}

	@Override
    public void onClick(View v) {
		
		GAnalyticsHelper.trackEvent(
				v.getContext(),
				GAnalyticsHelper.Category.ListPage,
				GAnalyticsHelper.Action.ButtonPressed,
				"List button for type " + type.name(),
				null);
		
		onClick();
	}

	@Override
    public void onClick(DialogInterface dialog, int which) {
		onClick();
		dialog.dismiss();
    }

	private void onClick() {
	switch (type) {
	case BUYABLE:
		unlockHandler.unlockByBuy();
		break;
	case VIDEO_AD:
		unlockHandler.unlockByWatchVideo();
		break;
	case INSTAGRAM:
		unlockHandler.unlockByInstaFollow();
		break;
	case RATE:
		unlockHandler.unlockByRate();
		break;
	case FACEBOOK:
		unlockHandler.unlockByFacebookLike();
		break;
	default:
		break;
	}
    }
}
