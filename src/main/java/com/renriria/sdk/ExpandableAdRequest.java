package com.renriria.sdk;

import android.view.View;
import android.webkit.WebView;

/**
 * Adzone Ad Expandable request implementation
 */

public class ExpandableAdRequest extends AdRequest {
    private static final String TAG = "ExpandableAdRequest";

    ExpandableAdRequest(WebView view, String unit, AdRequestListener listener) {
        super(view, unit, listener);
        adType = AdType.EXPANDABLE;
    }

    /**
     * Renders the expanded content for display, if there is such. Can be overridden
     * for each ad type for its own custom behavior
     *
     */
    @Override
    protected void renderAd () {
        try {
            // The display time is stamped when rendering starts, before the content is loaded.
            timeToDisplayAd = System.currentTimeMillis();

            // Orientation is set up before the content is loaded into the web view.
            initForOrientation();

            // load incoming data into webview
            load(adZoneAdResponse);

            // The request becomes ready only if loading did not throw. Any exception reports
            // E_30402 instead.
            changeState(AdZoneAdRequestState.READYTOSHOW);
        } catch (Exception e) {
            AdZoneLogger.sharedLogger().error(TAG, AdZoneError.E_30402 + " Failed to load ad, " +
                    e.getMessage() );
            notifyFailure(AdZoneError.E_30402);
        }
    }

    /**
     * Returns false when there is no view or the ad is not ready. Otherwise it marks the request
     * SHOWN and then reveals the view.
     */
    @Override
    public boolean Show () {
        // if no valid ad just return false
        if (adView == null) {
            AdZoneLogger.sharedLogger().debug(TAG, "Attempted to show ad request that is unavailable. " +
                    "Please create another ad request.");
            return false;
        }

        if (!isReadyToShow()) {
            return false;
        }

        changeState(AdZoneAdRequestState.SHOWN);
        adView.setVisibility(View.VISIBLE);

        return true;
    }
}
