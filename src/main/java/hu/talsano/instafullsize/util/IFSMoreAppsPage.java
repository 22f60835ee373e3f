/*
 * Supplies this app's identity to the MoreAppsPage base class through overrides: the preferences
 * key shared with IFSConstants, a display name and a name key. It registers no listeners beyond
 * what the base class sets up.
 */
package hu.talsano.instafullsize.util;

import android.app.Activity;
import android.view.View;

import hu.alnonor.common.moreapps.MoreAppsPage;

public class IFSMoreAppsPage extends MoreAppsPage {
    public IFSMoreAppsPage(View moreappsLayout, Activity startActivity) {
        super(moreappsLayout, startActivity);
    }

    @Override
    public String getPrefsKey() {
        return IFSConstants.PREFS_KEY;
    }

    @Override
    public String getAppName() {
        return "Insta Full Size";
    }

    @Override
    public String getAppNameKey() {
        return "instafullsize";
    }

    @Override
    public void setupAdditionalListeners(Activity starterActivity) {
        //do nothing
    }
}
