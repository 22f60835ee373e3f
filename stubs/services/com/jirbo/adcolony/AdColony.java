/*
 * Stand-in for the AdColony video ad SDK, which no package registry serves. No ad is ever
 * available and no reward is ever given.
 */
package com.jirbo.adcolony;

import android.app.Activity;

public class AdColony {

    /**
     * Does nothing here, unlike the real SDK, which sets itself up and loads ads for the zones.
     */
    public static void configure(Activity activity, String clientOptions, String appId, String... zoneIds) {
    }

    public static void addV4VCListener(AdColonyV4VCListener listener) {
    }

    public static void addAdAvailabilityListener(AdColonyAdAvailabilityListener listener) {
    }

    public static void resume(Activity activity) {
    }

    public static void pause() {
    }
}
