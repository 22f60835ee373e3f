/*
 * Stand-in for the AdColony SDK's reward, which no package registry serves. No reward is given.
 */
package com.jirbo.adcolony;

public class AdColonyV4VCReward {

    /**
     * Always false here, unlike the real reward, which reports whether the video earned it.
     */
    public boolean success() {
        return false;
    }
}
