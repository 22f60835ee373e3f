/*
 * Image sharer that takes its share message from the app's share_intent_text string resource.
 */
package hu.talsano.instafullsize.shareimage;

import android.content.res.Resources;

import hu.alnonor.common.effectpage.shareimage.ImageSharer;
import hu.talsano.instafullsize.R;

public class IFSImageSharer extends ImageSharer {
	@Override
	protected String getShareText(Resources resources) {
		return resources.getString(R.string.share_intent_text) ;
	}
}
