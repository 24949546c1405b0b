package com.renriria.sdk;

import android.webkit.WebView;

/**
 * Adzone Ad Rewarded request implementation
 */

public class RewardedAdRequest extends InterstitialAdRequest {
    private static final String TAG = "RewardedAdRequest";

    /**
     * Takes a RewardedAdRequestListener so that the reward signal can reach the publisher.
     */
    RewardedAdRequest(WebView view, String unit, RewardedAdRequestListener listener) {
        super(view, unit, listener);
        adType = AdType.REWARDED;
    }

    /**
     * Tells the listener to reward the user if it implements RewardedAdRequestListener. The ad is
     * dismissed either way.
     */
    void notifyReward (){
        AdZoneLogger.sharedLogger().debug(TAG, "Reward notified from creative, notifying Publisher ..");
        // check if publisher has implemented Rewarded interface for ad request listener,
        // to get reward notification
        if (adRequestListener != null && adRequestListener instanceof RewardedAdRequestListener) {
            ((RewardedAdRequestListener)adRequestListener).shouldRewardUser();
        }

        // handling the reward itself is up to the publisher
        dismissAd();
    }
}
