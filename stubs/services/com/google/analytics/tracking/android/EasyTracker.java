/*
 * Stand-in for the Google Analytics v3 SDK's EasyTracker, which no package registry serves. Hits
 * are only logged; nothing is sent anywhere.
 */
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.Map;

public class EasyTracker {

    private static final String TAG = "EasyTracker";
    private static EasyTracker instance;

    /**
     * The context is ignored here, unlike the real tracker, which reads its settings through it.
     */
    public static synchronized EasyTracker getInstance(Context context) {
        if (instance == null) {
            instance = new EasyTracker();
        }
        return instance;
    }

    public void activityStart(Activity activity) {
        Log.d(TAG, "activity start: " + activity.getClass().getName());
    }

    public void send(Map<String, String> hit) {
        Log.d(TAG, "hit: " + hit);
    }
}
