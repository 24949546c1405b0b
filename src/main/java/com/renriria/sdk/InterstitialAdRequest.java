package com.renriria.sdk;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URISyntaxException;

/**
 * Adzone Ad Interstitial request implementation
 */
public class InterstitialAdRequest extends AdRequest {

    /**
     * Flow: LOADING, then renderAd preloads into the initial view (PRELOAD). A second renderAd
     * discards that view (READYTOSHOW). Show starts the activity, and attachViews loads again into
     * its view (SHOWN).
     */
    private static final String TAG = "InterstitialAdRequest";

    InterstitialAdRequest(WebView view, String unit, AdRequestListener listener) {
        super(view, unit, listener);
        adType = AdType.INTERSTITIAL;
    }

    @Override
    public boolean Show() {
        // The context is held weakly and may already be gone.
        Context context = null;
        if (mContext != null) {
            context = mContext.get();
        }

        if (context == null) {
            AdZoneLogger.sharedLogger().debug(TAG, "Attempted to show ad request when context is " +
                    "unavailable. Please create another ad request.");
            // remove record of this one
            AdZone.removeRequest(this);
            // The request is dropped from AdZone. The caller has to create a new one.
            return false;
        }

        if (!isReadyToShow()) {
            return false;
        }

        // For interstitials the display time is the moment the activity is launched.
        this.timeToDisplayAd = System.currentTimeMillis();

        // start activity
        Intent intent = new Intent(context, InterstitialActivity.class);
        intent.putExtra(InterstitialActivity.INTENT_AD_REQUEST_KEY, super.getIdentifier());
        // Starting an activity from a non-Activity context requires NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        return true;
    }

    /**
     * Attaches the interstitial activity's views to this request and
     * renders the ad into them.
     */
    void attachViews(@NonNull WebView adView, @NonNull ImageView closeImageButton) throws Exception {
        // get the web view
        this.adView = adView;

        // save the context of webView
        mContext = new WeakReference<Context>(this.adView.getContext());

        // Order matters. Load runs while the state is still READYTOSHOW, so the close timer
        // starts. SHOWN is set only after loading, so a throw propagates with the state unchanged.
        this.closeImageButton = closeImageButton;

        // setup various views / assets required to display ad
        prepareAdView();

        // render orientation specific
        super.initForOrientation();

        // load incoming data into webview
        load(adZoneAdResponse);

        // display now
        this.adView.setVisibility(View.VISIBLE);

        // change state to displayed
        changeState(AdZoneAdRequestState.SHOWN);
    }

    /**
     * Clean up the ad for interstitial
     */
    @Override
    public void clear() {
        AdZoneLogger.sharedLogger().debug(TAG, "Clearing Interstitial Request");
        super.clear();
    }

    @Override
    protected void load(String adResponse) throws UnsupportedEncodingException, URISyntaxException {
        // An exception from super.load reaches the caller (preload reports E_30402); one while
        // starting the close timer is logged and swallowed.
        super.load(adResponse);
        try {
            // no close button timer during the preload step
            if (adRequestState == AdZoneAdRequestState.PRELOAD) {
                AdZoneLogger.sharedLogger().debug(TAG, "Skip Timer for Preload step");
                return;
            }

            // start the close button countdown
            Object handler = adView.getTag(R.id.FM_MRAIDHandler);
            // The tag may be unset or hold another type. Only an MraidMessageHandler gets the
            // timer.
            if (handler != null && handler instanceof MraidMessageHandler) {
                ((MraidMessageHandler) handler).startCloseTimer();
            }
        } catch (Exception e) {
            AdZoneLogger.sharedLogger().error(TAG, "Failed to configure close button for Interstitial, "+
            e.getMessage());
        }

    }

    /**
     * Preloads the ad on the first call; on the second call discards the
     * preload web view and marks the ad ready to show.
     */
    @Override
    protected void renderAd() {
        // Calls in any state other than LOADING or PRELOAD are ignored.
        if (adRequestState == AdZoneAdRequestState.LOADING) {
            this.preload();
        } else if (adRequestState == AdZoneAdRequestState.PRELOAD)  {
            AdZoneLogger.sharedLogger().debug(TAG, "Clearing dummy webview for interstitial ad");

            if (adView != null) {
                // unhook the web view client set on the dummy view for
                // pre load
                adView.setWebViewClient(null);

                // destroy this dummy web view
                adView.destroy();
                // Nulled so that attachViews later supplies the activity's own web view.
                adView = null;
            }
            changeState(AdZoneAdRequestState.READYTOSHOW);
            displayAd();
        }
    }

    /**
     * Pre load ad contents so that it can be shown faster when visibility is
     * required
     */
    protected void preload() {
        // The state must be PRELOAD before load runs, so that load skips the close timer.
        changeState(AdZoneAdRequestState.PRELOAD);

        try {
            load(adZoneAdResponse);
        } catch (Exception e) {
            // there was a problem loading ad content for interstitial
            AdZoneLogger.sharedLogger().error(TAG, AdZoneError.E_30402+" Errors while pre loading " +
                    "Ad resources. "+ e.getMessage());
            notifyFailure(AdZoneError.E_30402);
        }
    }
}
