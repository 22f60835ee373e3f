/*
 * Stand-in for the AdColony SDK's ad, which no package registry serves. It never plays.
 */
package com.jirbo.adcolony;

public class AdColonyAd {

    protected AdColonyAdListener listener;

    /**
     * No ad is available, so the attempt ends at once without playing.
     */
    public void show() {
        if (listener != null) {
            listener.onAdColonyAdAttemptFinished(this);
        }
    }
}
