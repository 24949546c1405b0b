package com.renriria.sdk;

/**
 * Adds a reward signal to the AdRequestListener callbacks for rewarded ads.
 */
public interface RewardedAdRequestListener extends AdRequestListener {

    /**
     * Called when the creative signals that the user should be rewarded.
     */

    void shouldRewardUser();
}
