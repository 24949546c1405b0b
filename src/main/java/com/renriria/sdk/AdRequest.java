package com.renriria.sdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.UUID;

/**
 * Base class of an AdZone ad request: asks the ad server for a creative for a placement, renders
 * it in a WebView and reports to its {@link AdRequestListener}
 */
public abstract class AdRequest {
    private static final String TAG = "AdRequest";

    /**
     * Types of ads
     */
    enum AdType {
        INTERSTITIAL,
        REWARDED,
        EXPANDABLE
    }

    /**
     * States of a request, in the order it goes through them
     */
    enum AdZoneAdRequestState {
        LOADING,
        PRELOAD,
        READYTOSHOW,
        SHOWN
    }

    private final String identifier = UUID.randomUUID().toString();
    private final String placementId;
    final AdRequestListener adRequestListener;
    protected AdType adType;
    protected AdZoneAdRequestState adRequestState;
    protected WeakReference<Context> mContext;
    protected WebView adView;
    protected ImageView closeImageButton;
    protected String adZoneAdResponse;
    long timeToDisplayAd;
    long timeToLoadCreativeIntoWebview;
    // Pending ad server request, cancelled by clear
    NetworkConnector.ResponseTask serverRequest;
    private WebView preparedView;
    private long creativeLoadStartTime;
    private long showStartTime;
    private boolean touchDetected = false;
    private boolean closeEnabled = false;
    private boolean cleared = false;

    // Keeps the creative's MRAID size right when the view's size changes, e.g. on rotation
    private final View.OnLayoutChangeListener sizeChangeListener = new View.OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                   int oldLeft, int oldTop, int oldRight, int oldBottom) {
            MraidMessageHandler handler = getMraidHandler();
            if (handler == null || (right - left == oldRight - oldLeft && bottom - top == oldBottom - oldTop)) {
                return;
            }
            DisplayMetrics metrics = v.getResources().getDisplayMetrics();
            handler.notifySizeChange(FMSDKUtils.convertToDips(metrics.widthPixels, metrics),
                    FMSDKUtils.convertToDips(metrics.heightPixels, metrics));
        }
    };

    AdRequest(WebView view, String unit, AdRequestListener listener) {
        this.adView = view;
        this.placementId = unit;
        this.adRequestListener = listener;
        this.mContext = new WeakReference<Context>(view.getContext());
        AdZone.addRequest(this);
    }

    /**
     * Shows the ad once it is ready
     *
     * @return {@code true} if the ad is being shown, {@code false} otherwise
     */
    public abstract boolean Show();

    /**
     * Renders the ad server's response into the ad view
     */
    protected abstract void renderAd();

    /**
     * Asks the ad server for this request's placement; the response is rendered, a failure
     * reported as E_30403
     */
    void requestAd() {
        changeState(AdZoneAdRequestState.LOADING);
        String url = Uri.parse(AdZone.getHost() + AdZone.getPath()).buildUpon()
                .appendQueryParameter("placementId", placementId)
                .appendQueryParameter("idfa", IDFA.get())
                .build().toString();
        serverRequest = NetworkConnector.getNetworkResponse(url, new NetworkConnector.ResponseCallback() {
            @Override
            public void onResult(boolean success, String response) {
                serverRequest = null;
                if (cleared) {
                    return;
                }
                if (!success) {
                    AdZoneLogger.sharedLogger().error(TAG, AdZoneError.E_30403 + " No ad from the ad server for " + placementId);
                    notifyFailure(AdZoneError.E_30403);
                    return;
                }
                adZoneAdResponse = response;
                renderAd();
            }
        });
    }

    /**
     * Sets up the ad view: JavaScript, the SDK's WebView client and touch detection, and resumes
     * the WebView timers that an earlier ad's close may have paused
     */
    @SuppressLint({"SetJavaScriptEnabled", "ClickableViewAccessibility"})
    void prepareAdView() {
        if (AdZoneConfigurations.sharedConfigurations().needToPauseWebviewTimersOnAdClose()) {
            adView.resumeTimers();
        }
        adView.getSettings().setJavaScriptEnabled(true);
        adView.setWebViewClient(new AdZoneWebViewClient(this));
        adView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                touchDetected = true;
                return false;
            }
        });
        preparedView = adView;
    }

    /**
     * Loads the creative into the ad view, with a base URL on the ad host
     *
     * @param adResponse The creative's HTML
     */
    protected void load(String adResponse) throws UnsupportedEncodingException, URISyntaxException {
        if (preparedView != adView) {
            prepareAdView();
        }
        creativeLoadStartTime = System.currentTimeMillis();
        String baseUrl = new URI(AdZone.getHost()).resolve("/").toString();
        adView.loadDataWithBaseURL(baseUrl, adResponse, "text/html", "UTF-8", null);
    }

    void initForOrientation() {
        adView.removeOnLayoutChangeListener(sizeChangeListener);
        adView.addOnLayoutChangeListener(sizeChangeListener);
    }

    void changeState(AdZoneAdRequestState state) {
        AdZoneLogger.sharedLogger().debug(TAG, "Request " + identifier + " state " + state);
        adRequestState = state;
        if (state == AdZoneAdRequestState.SHOWN) {
            showStartTime = System.currentTimeMillis();
        }
    }

    boolean isReadyToShow() {
        return adRequestState == AdZoneAdRequestState.READYTOSHOW;
    }

    void displayAd() {
        if (adRequestListener != null) {
            adRequestListener.OnLoaded(this);
        }
    }

    void onAdLoaded() {
        displayAd();
    }

    void notifyFailure(AdZoneError error) {
        if (adRequestListener != null) {
            adRequestListener.OnFailed(this, error);
        }
    }

    void onLoadFailed(AdZoneError error) {
        notifyFailure(error);
    }

    void setVisibility(boolean visible) {
        MraidMessageHandler handler = getMraidHandler();
        if (handler != null) {
            handler.setCloseVisible(visible);
        }
    }

    void notifyWindowFocusChange(boolean hasFocus) {
        MraidMessageHandler handler = getMraidHandler();
        if (handler != null) {
            handler.onFocusChanged(hasFocus);
        }
    }

    ImageView getCloseButton() {
        if (closeImageButton == null) {
            closeImageButton = new ImageView(adView.getContext());
            closeImageButton.setBackground(adView.getResources().getDrawable(R.drawable.close_button));
        }
        return closeImageButton;
    }

    /**
     * Allows closing, and shows the close button unless the creative draws its own
     */
    void showCloseButton() {
        closeEnabled = true;
        setCloseButtonVisible(!isUsingCustomClose());
    }

    void disableClose() {
        closeEnabled = false;
        setCloseButtonVisible(false);
    }

    /**
     * The button shows only while closing is allowed
     */
    void setCloseButtonVisible(boolean visible) {
        getCloseButton().setVisibility(visible && closeEnabled ? View.VISIBLE : View.INVISIBLE);
    }

    void removeCloseButton() {
        if (closeImageButton != null && closeImageButton.getParent() instanceof ViewGroup) {
            ((ViewGroup) closeImageButton.getParent()).removeView(closeImageButton);
        }
    }

    boolean canClose() {
        return closeEnabled;
    }

    boolean isUsingCustomClose() {
        MraidMessageHandler handler = getMraidHandler();
        return handler != null && handler.isUsingCustomClose();
    }

    /**
     * Closes the shown ad by finishing the Activity that holds it
     */
    void dismissAd() {
        Context context = adView != null ? adView.getContext() : null;
        if (context instanceof Activity) {
            ((Activity) context).finish();
        }
    }

    /**
     * Clean up the ad: collapses it, stops a pending server request, blanks the view and forgets
     * the request
     */
    public void clear() {
        cleared = true;
        MraidMessageHandler handler = getMraidHandler();
        if (handler != null) {
            handler.reset();
        }
        if (serverRequest != null) {
            serverRequest.cancel(true);
            serverRequest = null;
        }
        if (adView != null) {
            if (AdZoneConfigurations.sharedConfigurations().needToPauseWebviewTimersOnAdClose()) {
                adView.pauseTimers();
            }
            adView.loadUrl(adView.getResources().getString(R.string.clearURLPath));
        }
        AdZone.removeRequest(this);
    }

    private MraidMessageHandler getMraidHandler() {
        Object handler = adView != null ? adView.getTag(R.id.FM_MRAIDHandler) : null;
        return handler instanceof MraidMessageHandler ? (MraidMessageHandler) handler : null;
    }

    boolean hasDetectedTouch() {
        return touchDetected;
    }

    void resetAdViewTouch() {
        touchDetected = false;
    }

    String getIdentifier() {
        return identifier;
    }

    AdType getAdType() {
        return adType;
    }

    AdZoneAdRequestState getAdRequestState() {
        return adRequestState;
    }

    WebView getAdView() {
        return adView;
    }

    long getCreativeLoadStartTime() {
        return creativeLoadStartTime;
    }

    long getShowStartTime() {
        return showStartTime;
    }
}
