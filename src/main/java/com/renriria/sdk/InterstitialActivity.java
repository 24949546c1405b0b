/*
 * Shows an interstitial ad full screen. onCreate takes an ad request id from the launching intent,
 * looks the request up through AdZone, builds a layout of a web view plus a close button, and
 * hands both views to the request to render. The request is removed from AdZone once this activity
 * owns it. On destroy the activity tells the listener the ad collapsed and clears the request. The
 * close button, and the back key unless the request refuses, let the activity finish.
 */
package com.renriria.sdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class InterstitialActivity extends Activity {

    private static final String TAG = "InterstitialActivity";

    /**
     * Intent extra key whose string value is the request identifier that
     * InterstitialAdRequest.Show puts in.
     */
    public final static String INTENT_AD_REQUEST_KEY = "adRequestId";
    /**
     * Stays null when the intent carries no known id, and onCreate then finishes right away.
     */
    private InterstitialAdRequest adRequest = null;

    private RelativeLayout rootLayout;
    private RelativeLayout adContainer;
    private ContentWebView webView;
    private ImageView closeButton;

    // builds the full screen layout holding the ad web view and the close button
    private void setupContentView() {
        AdZoneLogger.sharedLogger().debug(TAG, "Set content view for Interstitial");
        try {
            // root layout, which holds whole content viewActivity
            rootLayout = new RelativeLayout(this);
            rootLayout.setId(0x64);
            RelativeLayout.LayoutParams rootLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            adContainer = new RelativeLayout(this);
            adContainer.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

            // set webview for interstitial ad
            webView = new ContentWebView(this, null);

            adContainer.addView(webView, new RelativeLayout.LayoutParams(WebView.LayoutParams.MATCH_PARENT,
                    WebView.LayoutParams.MATCH_PARENT));
            // Added after the web view, so the RelativeLayout draws the button above the ad.
            adContainer.addView(createCloseButton());
            // the content view is colorless
            adContainer.setBackgroundColor(Color.TRANSPARENT);
            rootLayout.addView(adContainer);
            setContentView(rootLayout,rootLayoutParams);
        } catch (Exception e) {
            // Errors are only logged here, and onCreate still goes on to attach the views.
            AdZoneLogger.sharedLogger().error(TAG, AdZoneError.E_30501.toString() +
                            " Failed to set screen size for Intestitial.");
        }
    }

    /**
     * Hides the close button's parent container, which also holds the web view, and then finishes.
     * The null checks cover a button that was never created.
     */
    private void closeActivity() {
        if (closeButton != null && closeButton.getParent() != null) {
            RelativeLayout parent = (RelativeLayout) closeButton.getParent();
            if (parent != null) {
                parent.setVisibility(View.GONE);
            }
        }
        finish();
    }

    /**
     * Must run before setupContentView, because Android accepts requestWindowFeature only before
     * content is set.
     */
    private void enforceFullScreen() {
        AdZoneLogger.sharedLogger().debug(TAG, "Enforce full screen for Interstitial");
        try {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } catch (Exception e) {
            AdZoneLogger.sharedLogger().error(TAG, AdZoneError.E_30501.toString() +
                    " failed to disable title bar for interstitial");
        }
    }

    /**
     * Builds the close button once and returns the cached instance on later calls. The button
     * starts INVISIBLE, takes its size and margin from dimension resources, and closes the
     * activity when clicked.
     */
    private ImageView createCloseButton() {
        if (closeButton != null) {
            return closeButton;
        }
        closeButton = new ImageView(this);
        Resources resources = closeButton.getResources();
        @SuppressLint("deprecation") Drawable close = resources.getDrawable(R.drawable.close_button);
        closeButton.setBackground(close);
        final RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((int) resources.getDimension(R.dimen.closeButtonWidth), (int) resources.getDimension(R.dimen.closeButtonHeight));
        // Pins the button to the top-right corner.
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeActivity();
            }
        });
        int closeRegionMargin = (int) resources.getDimension(R.dimen.closeButtonMargin);
        layoutParams.setMargins(closeRegionMargin, closeRegionMargin, closeRegionMargin, closeRegionMargin);
        closeButton.setLayoutParams(layoutParams);
        closeButton.setVisibility(View.INVISIBLE);
        return closeButton;
    }

    // web view that forwards visibility and window focus changes to the ad request
    class ContentWebView extends WebView {
        public ContentWebView(Context cxt, AttributeSet attrs) {
            super(cxt, attrs);
        }

        /**
         * VISIBLE maps to true, and any other visibility (INVISIBLE or GONE) maps to false;
         * changes that happen before a request is attached are dropped.
         */
        @Override
        public void onVisibilityChanged(@NonNull View changedView, int visibility) {
            if (adRequest != null) {
                if (visibility == View.VISIBLE) {
                    adRequest.setVisibility(true);
                } else {
                    adRequest.setVisibility(false);
                }
            }
        }

        /**
         * Passes focus gains and losses on to the request after the default WebView handling.
         */
        @Override
        public void onWindowFocusChanged (boolean hasWindowFocus) {
            super.onWindowFocusChanged(hasWindowFocus);
            AdZoneLogger.sharedLogger().debug(TAG, "mraid: Interstitial onWindowFocusChanged, has focus " + hasWindowFocus);
            if (adRequest != null) {
                adRequest.notifyWindowFocusChange(hasWindowFocus);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // look up the AdUnit that this activity is supposed to show
        Intent intent = getIntent();
        String adRequestId = intent.getStringExtra(INTENT_AD_REQUEST_KEY);

        // A missing extra, or an id AdZone no longer knows, leaves adRequest null. The cast
        // requires the stored request to be an InterstitialAdRequest, which a RewardedAdRequest
        // also is.
        if (adRequestId != null) {
            AdRequest request = AdZone.findRequest(adRequestId);
            if (request != null) {
                adRequest = (InterstitialAdRequest) request;
            }
        }
        if (adRequest == null) {
            AdZoneLogger.sharedLogger().error(TAG ,AdZoneError.E_30501 + " Failed to show Interstitial, " +
            "ad unit information missing");
            closeActivity();
            return;
        }
        // enforce full screen
        enforceFullScreen();

        // enforce content
        setupContentView();

        // attachViews needs the web view and close button made by setupContentView, so it must
        // come after it. On failure, E_30501 goes to the request and the activity finishes
        // directly, skipping closeActivity.
        try {
            // remove it from ad zone so that instance doesnt continue to be around
            AdZone.removeRequest(adRequest);
            adRequest.attachViews(webView, closeButton);
        } catch (Exception e) {
            AdZoneLogger.sharedLogger().error(TAG, AdZoneError.E_30501.toString() + ", failed to render intertitial "+
            e.getMessage());
            adRequest.notifyFailure(AdZoneError.E_30501);
            finish();
        }
    }

    @Override
    public void onDestroy() {
        // If attachViews failed, adRequest is still set, so such a request gets a failure notice
        // and then this collapse notice. OnCollapsed fires before clear, so the listener receives
        // the request before it is cleaned up.
        super.onDestroy();
        // cleanup layouts
        if (rootLayout != null) {
            rootLayout.removeAllViews();
        }
        if (adContainer != null) {
            adContainer.removeAllViews();
        }

        // cleanup adrequest for this interstitial
        if (adRequest != null)  {
            // let application know this ad has been dismissed
            if (adRequest.adRequestListener != null) {
                adRequest.adRequestListener.OnCollapsed(adRequest);
            }
            adRequest.clear();
        }

        webView = null;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // on back, only let the activity close if the ad allows it
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            try {
                // When canClose is false, the back key is consumed and the activity stays; when it
                // is true, the default handling finishes the activity. A null request or any
                // exception from canClose is logged and falls through to the default, which
                // closes.
                if (adRequest.canClose()) {
                    return super.onKeyDown(keyCode, event);
                } else {
                    return true;
                }
            } catch (Exception exception) {
                AdZoneLogger.sharedLogger().error(TAG, "Failed to check if Ad can be closed, allowing " +
                        "Ad to be closed on back " + exception.getMessage());
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
