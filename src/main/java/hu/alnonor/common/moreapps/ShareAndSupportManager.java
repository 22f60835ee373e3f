package hu.alnonor.common.moreapps;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import hu.alnonor.common.util.Constants;

import java.util.List;

/**
 * Creates the share and support email intents. Both use ACTION_SEND with plain text.
 */
public class ShareAndSupportManager {
	/**
	 * Open intent to share an application title. The link of the application to share to is hardcoded!
	 * @param starterActivity The activity which shows the share icons
	 * @param shareWhat The name of the title to share
	 */
	public void share(Activity starterActivity, String shareWhat) {
		// The text always links to the running app's own package, whatever shareWhat says.
		final Intent emailIntent = new Intent(Intent.ACTION_SEND); 
		emailIntent.setType("text/plain");
		emailIntent.putExtra(Intent.EXTRA_SUBJECT, shareWhat);
		emailIntent.putExtra(Intent.EXTRA_TEXT,
				"Hey, check this app: http://play.google.com/store/apps/details?id="
				+Constants.getPackageName(starterActivity)
				);
		// No chooser is used, so the system decides how to pick the target app.
		starterActivity.startActivity(emailIntent);
	}
	
	/**
	 * Open an email to the support address with some subject. If available, a gmail or email application is used
	 * @param starterActivity
	 * @param mailSubject
	 */
	public void support(Activity starterActivity, String mailSubject) {
		final Intent emailIntent = new Intent(Intent.ACTION_SEND); 
		final String[] recipients = {"support@apps.example"};              
		emailIntent.putExtra(Intent.EXTRA_EMAIL, recipients);
		emailIntent.setType("text/plain");
		emailIntent.putExtra(Intent.EXTRA_SUBJECT, mailSubject);
		
		// choose the .gmail intent if exists. If not, we will get the default one
		String packageName = getSupportedIntents(starterActivity, emailIntent);
		if (packageName != null) {
			emailIntent.setPackage(packageName);
		}
		
		starterActivity.startActivity(emailIntent);
	}
	
	/**
	 * Get application names for and share intents. collecting them to a list and then choose either one of the gmail or email
	 * @return The chosen name or null if neither was found
	 */
	private String getSupportedIntents(final Activity starterActivity, final Intent emailIntent) {
		String packageName = null;
		// flags 0 lists every activity that can handle the intent. The list is empty when none is
		// found.
		List<ResolveInfo> resInfo  = starterActivity.getPackageManager().queryIntentActivities(emailIntent, 0);
		if (!resInfo.isEmpty()){
		    for (int i = 0; i < resInfo.size(); i++) {
		        ResolveInfo ri = resInfo.get(i);
		        packageName = ri.activityInfo.packageName;
		        // Returns the first match in resolver order, whether Gmail or a stock email app. A
		        // match on a substring also counts.
		        if( packageName.contains("android.gm") || packageName.contains("android.email")) {
		        	return packageName;
		        }
		    }
		}
		return null;
	}
}
