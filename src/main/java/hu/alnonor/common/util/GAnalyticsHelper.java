/*
 * Sends usage events through the analytics library's EasyTracker, which each method looks up anew
 * for the given context. Category and Action turn into event strings by their constant names.
 */
package hu.alnonor.common.util;

import android.app.Activity;
import android.content.Context;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

public class GAnalyticsHelper {

    /**
     * Reports the activity's start to the tracker.
     */
    public static void activityStart(Activity context) {
        EasyTracker easyTracker = EasyTracker.getInstance(context);
        easyTracker.activityStart(context);
    }

    /**
     * Sends a fixed event with only a category string set.
     */
    public static void trackFalseBoughtEvent(Context context, String buyItemResult) {
        EasyTracker easyTracker = EasyTracker.getInstance(context);
        easyTracker.send(MapBuilder
                .createEvent("False pro unlock happened.", null, null, null)
                .build());
    }

    /**
     * Category and action are sent as their enum constant names together with the label; the event
     * value is sent as null.
     */
    public static void trackEvent(Context context, Category category, Action action, String label, Long value) {
        EasyTracker easyTracker = EasyTracker.getInstance(context);
        easyTracker.send(MapBuilder
                .createEvent(category.toString(), action.toString(), label, null)
                .build());

    }

    public enum Category {GalleryBrowser, CutPage, ListPage, EffectPage, MoreApps }

    public enum Action {
        ImageFinalizeBackground , SavePopup, ImageFinalizeFilter, ButtonPressed ,Error, ShapeOverallSelected, ShapeLockedSelected,
        ShapeUnLockedSelected, BackKeyOnDevice, UnlockPopup, Miscellaneous
    }

}
