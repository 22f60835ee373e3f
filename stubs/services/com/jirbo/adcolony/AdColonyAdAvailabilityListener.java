/*
 * Stand-in for the AdColony SDK's availability listener, which no package registry serves.
 */
package com.jirbo.adcolony;

public interface AdColonyAdAvailabilityListener {
    void onAdColonyAdAvailabilityChange(boolean available, String zoneId);
}
