package hu.alnonor.common.effectpage.shareimage;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.net.Uri;

import hu.alnonor.common.R;

import java.util.List;

public abstract class ImageSharer {

    protected String getShareText(Resources resources) {
        return resources.getString(R.string.share_intent_text);
    }

    public void shareImage(Uri screenUri, Activity sharerActivity) {
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        // The launched share activity is cleared when the task is reset, so it does not stay on
        // top when the user returns to this app from the launcher.
        sharingIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        sharingIntent.setType("image/*");

        sharingIntent.putExtra(Intent.EXTRA_TEXT, getShareText(sharerActivity.getResources()));
        sharingIntent.putExtra(Intent.EXTRA_STREAM, screenUri);

        Intent openInChooser = Intent.createChooser(sharingIntent, "Share");
        sharerActivity.startActivity(openInChooser);
    }

    public void shareOnInstagram(Uri capturedImageUri, Activity sharerActivity) {
		String type = "image/*";
		
        String share = getShareText(sharerActivity.getResources());
		
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType(type);
        intent.putExtra(Intent.EXTRA_STREAM, capturedImageUri);
        intent.putExtra(Intent.EXTRA_TEXT, share);
		

		// Limiting the intent to one package means only that app's matching activities can receive
		// it.
		intent.setPackage("com.instagram.android");
		sharerActivity.startActivity(Intent.createChooser(intent, "Share to"));
    }

    public static boolean hasInstagramApp(PackageManager packageManager) {
		boolean hasInsta = false;
        Intent instagram = new Intent(Intent.ACTION_SEND);
        instagram.setType("image/*");
        List<ResolveInfo> list = packageManager.queryIntentActivities(
                instagram, 0);
        // Stops at the first activity from the package; an empty list leaves the result false.
        for (int i = 0; i < list.size(); i++) {
            ResolveInfo ri = list.get(i);
            if (ri.activityInfo.packageName.equals("com.instagram.android")) {
				hasInsta = true;
				break;
            }
        }
		return hasInsta;
    }
}
