/*
 * Builds and shows Android alert dialogs for unlock prompts, the buy-pro offer, thank-you messages
 * and saved-image notices. For the first three, texts come from string resources looked up by a
 * name made of a prefix and the unlock type's text id, so each type needs matching resources. Each
 * method builds its dialog from the stored context and shows it at once, without keeping it.
 */
package hu.alnonor.common.util.popups;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import hu.alnonor.common.R;
import hu.alnonor.common.listpage.UnlockType;
import hu.alnonor.common.listpage.griditem.OnShapesUnlockButtonClickListener;
import hu.alnonor.common.listpage.purchases.UnlockFeatureHandler;
import hu.alnonor.common.listpage.purchases.inapp.InAppPaymentsLockHandler;

public class PopupUtil {
	private final String packageName;
	private static final String UNLOCK_POPUP_TEXTID_PREFIX = "unlock_popup_";
	private static final String UNLOCK_BUTTONTEXT_PREFIX = "unlock_buttontext_";
	private static final String UNLOCK_THXPOPUP_PREFIX = "unlock_thxpopup_";

	Context context;

	public PopupUtil(Context context){
		this.context = context;
		// Cached because every getIdentifier lookup needs the package that owns the resources.
		this.packageName = context.getPackageName();
	}


	public void showUnlockPopup(UnlockType unlockType, UnlockFeatureHandler unlockFeatureHandler){

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		// string resources are looked up by name built from the unlock type
		int alertTextStringId = context.getResources().getIdentifier(UNLOCK_POPUP_TEXTID_PREFIX + unlockType.getTextId(), "string", packageName);
		// For text id "x" the names are "unlock_popup_x" and "unlock_buttontext_x"; a missing name
		// gives id 0, and getString(0) throws Resources.NotFoundException.
		int buttonStringId = context.getResources().getIdentifier(UNLOCK_BUTTONTEXT_PREFIX + unlockType.getTextId(), "string", packageName);

		String alertText = context.getResources().getString(alertTextStringId);
		String buttonText = context.getResources().getString(buttonStringId);

		builder.setMessage(alertText);

		builder.setPositiveButton(buttonText, new OnShapesUnlockButtonClickListener(unlockType, unlockFeatureHandler));

		// The negative button only closes the dialog; nothing is unlocked.
		builder.setNegativeButton(R.string.unlock_popup_later, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		AlertDialog alert = builder.create();
		alert.show();
	}


	//FIXME duplicate code with showUnlockPopup
	public void showBuyProPopup(InAppPaymentsLockHandler inAppPaymentsLockHandler){

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		// string resources are looked up by name built from the unlock type
		int alertTextStringId = context.getResources().getIdentifier(UNLOCK_POPUP_TEXTID_PREFIX + UnlockType.BUYABLE.getTextId(), "string", packageName);
		int buttonStringId = context.getResources().getIdentifier(UNLOCK_BUTTONTEXT_PREFIX + UnlockType.BUYABLE.getTextId(), "string", packageName);

		String alertText = context.getResources().getString(alertTextStringId);
		String buttonText = context.getResources().getString(buttonStringId);

		builder.setMessage(alertText);

		// Buying is delegated to the handler; AlertDialog buttons close the dialog by default, so
		// no dismiss is needed.
		builder.setPositiveButton(buttonText, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					inAppPaymentsLockHandler.unlockByBuy();
				}
		});

		builder.setNegativeButton(R.string.unlock_popup_later, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		AlertDialog alert = builder.create();
		alert.show();
	}


	public void showThanksPopup(UnlockType unlockType){

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		// string resources are looked up by name built from the unlock type
		int alertTextStringId = context.getResources().getIdentifier(UNLOCK_THXPOPUP_PREFIX + unlockType.getTextId(), "string", packageName);

		// Only the message is looked up, under "unlock_thxpopup_" plus the text id; the button
		// uses the shared ok string.
		String alertText = context.getResources().getString(alertTextStringId);

		builder.setMessage(alertText);
		builder.setCancelable(true);
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	public void imageSavedPopup(String pathOfImage) {
		// Any exception while building or showing is caught and dropped, so the caller sees no
		// failure and no dialog appears.
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(context);


			// Text is fixed, not a resource: path "/sdcard/a.png" gives "The image is saved to:
			// /sdcard/a.png".
			String alertText = "The image is saved to: " + pathOfImage;

			builder.setTitle("Image saved");
			builder.setMessage(alertText);
			builder.setCancelable(true);
			builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			AlertDialog alert = builder.create();
			alert.show();
		} catch (Exception ex){
		}

	}
}
