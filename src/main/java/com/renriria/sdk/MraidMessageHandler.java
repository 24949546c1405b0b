/*
 * Implements the native side of MRAID commands for one ad request. register builds a bridge and a
 * handler, stores the handler on the ad view's FM_MRAIDHandler tag, maps "mraid" hosts to methods,
 * and adds a page-loaded listener. The bridge receives no state, size or ready events until
 * bridgeReady is set; that happens when ResourceHandler serves /mraid.js and the callback finds
 * this instance through the tag. Expand moves the web view from its original parent into a
 * full-size container in the activity's content view, and close or reset moves it back. MRAID
 * state is mirrored on the web view's FM_MRAIDState tag, which isCloseAllowed reads to decide on
 * closing, the close timer and orientation changes.
 */
package com.renriria.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.annotation.VisibleForTesting;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import java.util.HashMap;
import java.util.Map;

class MraidMessageHandler {
    private static final String TAG = "MRAIDMessageHandler";
    /**
     * Sent to the bridge when the page loads and again on collapse.
     */
    private static final String STATE_DEFAULT = "default";

    private final AdRequest adRequest;
    /**
     * Null when the ad view's context is not itself an Activity; handleSetOrientation then fires
     * an error.
     */
    private AdOrientationController viewController;
    private MraidBridge bridge;
    /**
     * Set in the constructor and replaced by moveToExpandedContainer; closeExpandedView uses it to
     * find the content view.
     */
    private Activity activity;
    /**
     * Exists while expanded; closeExpandedView and reset set it back to null.
     */
    private RelativeLayout expandedContainer;
    /**
     * Together with originalLayoutParams, saved on the first expand and used by closeExpandedView
     * to put the web view back.
     */
    private ViewGroup originalParent;
    private ViewGroup.LayoutParams originalLayoutParams;
    /**
     * Host of the last open command; its native-call-complete is delayed until the ad view regains
     * focus.
     */
    private String pendingOpenHost = null;
    private CountDownTimer closeTimer;
    /**
     * Stays false until the /mraid.js injection callback runs; until then onPageLoaded stops
     * before sending MRAID events.
     */
    private boolean bridgeReady;
    private boolean useCustomClose = false;

    private MraidMessageHandler(@NonNull final MraidBridge bridge,
                                @NonNull AdRequest request) {
        this.bridge = bridge;
        this.adRequest = request;

        // Checks the context directly and does not unwrap ContextWrappers the way findActivity
        // does, so a wrapped Activity leaves viewController null.
        if (this.adRequest.getAdView().getContext() instanceof Activity) {
            this.activity = (Activity) adRequest.getAdView().getContext();
            this.viewController = new AdOrientationController(activity, this.bridge.isInterstitial());
        } else {
            this.viewController = null;
        }
        bridgeReady = false;
    }

    /**
     * Walks the ContextWrapper chain until it finds an Activity. An Activity is itself a
     * ContextWrapper, so it is caught on the first pass. Returns null for a null view or when no
     * Activity is found.
     */
    private Activity findActivity(View view) {
        if (view == null) {
            return null;
        }
        Context context = view.getContext();
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    static boolean isCloseAllowed(WebView webView) {
        if (webView == null) {
            return false;
        }
        AdZoneExpandableType expandable = (AdZoneExpandableType) webView.getTag(R.id.FM_WebViewSize);
        MraidState mraidState = (MraidState) webView.getTag(R.id.FM_MRAIDState);

        if (expandable == null || mraidState == MraidState.EXPANDED) {
            return true;
        }

        return false;
    }

    /**
     * Records the creative-load metric first. In PRELOAD state it renders the ad and returns
     * before any MRAID setup. The listener ignores the return value.
     */
    private boolean onPageLoaded(final WebView webView, final Uri url) {
        AdZoneLogger.sharedLogger().debug(TAG, "handlePageLoad for Ad " + url + ", ");

        if (webView == null) {
            AdZoneLogger.sharedLogger().error(TAG, "Failed to load page on empty Ad view ");
            return false;
        }
        adRequest.timeToLoadCreativeIntoWebview = System.currentTimeMillis() - adRequest.getCreativeLoadStartTime();
        AdZoneLogger.sharedLogger().debug(TAG, "Metrics: time to load creative into webview " + adRequest.timeToLoadCreativeIntoWebview + " milliseconds.");

        if (adRequest.getAdRequestState() == AdRequest.AdZoneAdRequestState.PRELOAD) {
            adRequest.renderAd();
            return true;
        }

        // Without the injection callback no state, size or ready event is sent, and
        // timeToDisplayAd is not recorded.
        if (!bridgeReady) {
            AdZoneLogger.sharedLogger().debug(TAG, AdZoneError.E_30604.toString() + ", Failed to notify mraid events as mraid bridge is not available ");
            return false;
        } else {
            bridge.setState(STATE_DEFAULT);
            webView.setTag(R.id.FM_MRAIDState, MraidState.DEFAULT);
        }

        // A failure while measuring size is only logged; the placement, ready and viewable calls
        // still run.
        try {
            Resources resources = webView.getContext().getResources();
            DisplayMetrics metrics = resources.getDisplayMetrics();
            // Uses the whole screen in dips, not the ad view size; notifySizeChange decides which
            // values it uses.
            int width = FMSDKUtils.convertToDips(metrics.widthPixels, metrics);
            int height = FMSDKUtils.convertToDips(metrics.heightPixels, metrics);
            notifySizeChange(width, height);
        } catch (Exception e) {
            AdZoneLogger.sharedLogger().error(TAG, AdZoneError.E_30604.toString() + " Failed to notify on screen size " + e.getLocalizedMessage());

        }
        // The placement type is set before the ready event, and viewable is set after it.
        bridge.setPlacementType();
        bridge.fireReadyEvent();
        bridge.setViewable(true);
        adRequest.timeToDisplayAd = System.currentTimeMillis() - adRequest.getShowStartTime();
        AdZoneLogger.sharedLogger().debug(TAG, "Metrics: time to Show Ad " + adRequest.timeToDisplayAd + " milliseconds.");

        return true;
    }

    /**
     * Each call creates a new bridge and handler, and the new handler replaces the one on the ad
     * view's tag. The bridge takes its full-screen flag from the dispatcher, which is why the
     * dispatcher computes it before calling here.
     */
    static boolean register(final MessageDispatcher dispatcher, final AdRequest adRequest) {
        if (dispatcher == null) {
            AdZoneLogger.sharedLogger().info(TAG, "Failed to register MRAID handler, empty message handler.");
            return false;
        }
        if (adRequest == null) {
            AdZoneLogger.sharedLogger().info(TAG, "Failed to register Fractional handler, empty ad request.");
            return false;
        }
        final MraidBridge bridge = new MraidBridge(adRequest.adView, dispatcher.isInterstitial());
        final MraidMessageHandler mraidHandler = new MraidMessageHandler(bridge, adRequest);

        adRequest.adView.setTag(R.id.FM_MRAIDHandler, mraidHandler);

        Map<String, MessageHandler> mraidHandlers = new HashMap<>();
        mraidHandlers.put("usecustomclose", new MessageHandler<WebView, Uri>() {
            @Override
            public void handle(WebView subject, Uri object) {
                mraidHandler.handleUseCustomClose(subject, object);
                return;
            }
        });
        mraidHandlers.put("close", new MessageHandler<WebView, Uri>() {
            @Override
            public void handle(WebView subject, Uri object) {
                mraidHandler.handleClose(subject, object);
                return;
            }
        });

        mraidHandlers.put("open", new MessageHandler<WebView, Uri>() {
            @Override
            public void handle(WebView subject, Uri object) {
                mraidHandler.handleOpen(subject, object);
                return;
            }
        });
        mraidHandlers.put("expand", new MessageHandler<WebView, Uri>() {
            @Override
            public void handle(WebView subject, Uri object) {
                mraidHandler.handleExpand(subject, object);
                return;
            }
        });
        mraidHandlers.put("playVideo", new MessageHandler<WebView, Uri>() {
            @Override
            public void handle(WebView subject, Uri object) {
                mraidHandler.handlePlayVideo(object);
                return;
            }
        });
        mraidHandlers.put("storePicture", new MessageHandler<WebView, Uri>() {
            @Override
            public void handle(WebView subject, Uri object) {
                mraidHandler.handleStorePicture(object);
                return;
            }
        });
        mraidHandlers.put("createCalendarEvent", new MessageHandler<WebView, Uri>() {
            @Override
            public void handle(WebView subject, Uri object) {
                mraidHandler.handleCalendarEvent(object);
                return;
            }
        });
        // Any host without an exact entry ends here, and the pending native call is still
        // completed.
        mraidHandlers.put("*", new MessageHandler<WebView, Uri>() {
            @Override
            public void handle(WebView subject, Uri object) {
                mraidHandler.handleUnknownMessage(object);
                return;
            }
        });

        // Putting this entry after "*" changes nothing, because dispatch tries the exact host
        // before "*".
        mraidHandlers.put("setOrientationProperties", new MessageHandler<WebView, Uri>() {
            @Override
            public void handle(WebView subject, Uri object) {
                mraidHandler.handleSetOrientation(object);
            }
        });
        dispatcher.registerHandlers("mraid", mraidHandlers);

        // Runs on MessageDispatcher.notifyListeners rather than through scheme routing.
        dispatcher.addListener(new MessageHandler<WebView, Uri>() {
            @Override
            @RequiresApi(api = android.os.Build.VERSION_CODES.KITKAT)
            public void handle(WebView webView, Uri uri) {
                AdZoneLogger.sharedLogger().debug(TAG, "Page Loaded for MRAID message handler " + uri);
                mraidHandler.onPageLoaded(webView, uri);
                return;
            }
        });
        return true;
    }

    // Registers mraid.js for injection; the bridge is marked ready once the script is served
    static boolean injectMraidScript(ResourceHandler handler) {
        if (handler == null) {
            return false;
        }
        // The callback runs every time /mraid.js is served. It casts the value to WebView and
        // reads that view's handler tag; a view without the tag ends in the logged exception.
        handler.addInjection("/mraid.js", R.raw.mraid, new ValueCallback() {
            public void markBridgeReady(WebView webView) {
                try {
                    MraidMessageHandler handler = (MraidMessageHandler) webView.getTag(R.id.FM_MRAIDHandler);
                    handler.bridgeReady = true;
                    AdZoneLogger.sharedLogger().debug(TAG, "mraid bridge available.");
                } catch (Exception e) {
                    AdZoneLogger.sharedLogger().error(TAG, "Failed to notify mraid injection " + e.toString());
                }
            }

            @Override
            public void onReceiveValue(Object value) {
                markBridgeReady((WebView) value);
            }
        });
        return true;
    }

    /**
     * On the first call it creates the container; on later calls it empties the existing container
     * and detaches it from its parent, so it can be added again as a fresh full-size, light gray
     * layer.
     */
    private void createExpandedContainer(Context context) {

        if (expandedContainer == null) {
            expandedContainer = new RelativeLayout(context);
        } else {
            expandedContainer.removeAllViews();
            if (expandedContainer.getParent() != null) {
                ((ViewGroup) expandedContainer.getParent()).removeView(expandedContainer);
            }
        }
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        expandedContainer.setLayoutParams(params);
        expandedContainer.setBackgroundColor(Color.LTGRAY);
        expandedContainer.setVisibility(View.VISIBLE);
    }

    /**
     * For a full-screen ad it sets HIDDEN and finishes the web view's Activity, and sends no
     * native-call-complete. For an inline ad it tries to collapse and then completes the call even
     * if closeExpandedView refused.
     */
    private void handleClose(WebView webView, Uri url) {
        if (bridge.isInterstitial()) {
            AdZoneLogger.sharedLogger().debug(TAG, "Closing full screen Ad.");
            try {
                bridge.setState(MraidState.HIDDEN.toString());
                Context context = webView.getContext();
                if (context instanceof Activity) {
                    final Activity activity = (Activity) context;
                    activity.finish();
                }
            } catch (Exception e) {
                AdZoneLogger.sharedLogger().error(TAG, AdZoneError.E_30604.toString() + " Failed to close Interstitial Activity.");
            }

        } else {
            closeExpandedView(webView);
            bridge.notifyNativeCallComplete(url.getHost());
        }
    }

    /**
     * Does nothing for a null view. The saved parent may be null if the view was not attached.
     */
    private void saveOriginalLayout(WebView webView) {
        if (webView == null) {
            return;
        }
        originalParent = (ViewGroup) webView.getParent();
        originalLayoutParams = webView.getLayoutParams();
    }

    /**
     * Rejects the command unless a touch was detected, and resets the touch flag once it passes,
     * so each detected touch allows one open.
     */
    private void handleOpen(WebView view, Uri url) {
        try {
            if (!hasUserTouchFor(url)) {
                AdZoneLogger.sharedLogger().debug(TAG, "mraid://open initiated without user touch, rejecting mraid command");
                bridge.notifyNativeCallComplete(url.getHost());
                return;
            }
            adRequest.resetAdViewTouch();

            // Open the url with an external viewer
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url.getQueryParameter("url")));
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.setComponent(null);
            intent.setSelector(null);
            Activity activity = findActivity(view);
            if (activity != null) {
                activity.startActivity(intent);

            }
            // Set even when no Activity was found to start the intent. Completion then waits for
            // onFocusChanged.
            pendingOpenHost = url.getHost();
        } catch (Exception e) {
            AdZoneLogger.sharedLogger().error(TAG, "Failed to exeute Mraid open command with error message, " + e.toString());
            bridge.fireErrorEvent("Failed to execute Mraid command ", "open");
            bridge.notifyNativeCallComplete(url.getHost());
        }

        // Skipped when the touch check returns early, but still reached after an exception in the
        // open.
        if (adRequest.adRequestListener != null) {
            adRequest.adRequestListener.OnClicked(adRequest);
        }
    }

    /**
     * Full-screen ads cannot expand. Otherwise it moves the view, wires the close button, applies
     * custom close, sets EXPANDED, sends the full-screen size, hides the close button and starts
     * the timer that shows it again.
     */
    private void handleExpand(final WebView webView, final Uri url) {
        if (bridge.isInterstitial()) {
            bridge.notifyNativeCallComplete(url.getHost());
            bridge.fireErrorEvent("Cannot expand an Interstitial", "expand");
            return;
        }
        if (!moveToExpandedContainer(webView)) {
            bridge.notifyNativeCallComplete(url.getHost());
            bridge.fireErrorEvent("Failed to expand Ad ", "expand");
            return;
        }
        adRequest.getCloseButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleClose(webView, url);
            }
        });

        // Set custom close
        useCustomClose = parseUseCustomClose(url);
        adRequest.setCloseButtonVisible(!useCustomClose);

        // The EXPANDED tag must be set before startCloseTimer, because the timer and
        // enableCloseButton check isCloseAllowed.
        this.bridge.setState(MraidState.EXPANDED.toString());
        webView.setTag(R.id.FM_MRAIDState, MraidState.EXPANDED);
        this.bridge.notifyNativeCallComplete(url.getHost());

        // Dispatching new size to mraid bridge
        DisplayMetrics metrics = webView.getResources().getDisplayMetrics();
        int width = FMSDKUtils.convertToDips(metrics.widthPixels, metrics);
        int height = FMSDKUtils.convertToDips(metrics.heightPixels, metrics);
        // The expanded ad is placed at origin (0, 0) with the full screen size in dips.
        this.bridge.updateLayout(0, 0, width, height);

        // Closing is blocked at first; after 5000 ms the timer calls enableCloseButton.
        adRequest.disableClose();
        startCloseTimer();
        webView.requestFocus();
        if (adRequest.adRequestListener != null) {
            adRequest.adRequestListener.OnExpanded(adRequest);
        }
    }

    /**
     * Shows the close button only when closing is allowed and the ad is not rewarded; a rewarded
     * ad returns false and the button stays hidden. Exceptions are logged and return false.
     */
    private boolean enableCloseButton() {
        try {
            if (isCloseAllowed(adRequest.adView)) {
                if (adRequest.getAdType() == AdRequest.AdType.REWARDED) {
                    AdZoneLogger.sharedLogger().debug(TAG, "Delay displaying Close button for rewarded Ad.");
                    return false;
                }
                adRequest.showCloseButton();
                return true;
            }
        } catch (Exception e) {
            AdZoneLogger.sharedLogger().error(TAG, "Failed to enable close button " + e.getMessage());
        }
        return false;
    }

    /**
     * Needs the web view's context to be an Activity itself. The container is added to
     * android.R.id.content. The web view is added before the close button, so the button is drawn
     * on top at the top-right.
     */
    private boolean moveToExpandedContainer(WebView webView) {
        if (webView == null) {
            return false;
        }
        if (!(webView.getContext() instanceof Activity)) {
            return false;
        }
        // A second expand keeps the layout saved by the first; the view is in the container then.
        if (expandedContainer == null || webView.getParent() != expandedContainer) {
            saveOriginalLayout(webView);
        }
        // On a repeat expand, originalParent no longer holds the view, and ViewGroup.removeView
        // ignores a view that is not its child.
        if (originalParent != null) {
            originalParent.removeView(webView);
        }
        createExpandedContainer(webView.getContext());
        layoutCloseButton(webView.getContext());
        AdZoneLogger.sharedLogger().debug(TAG, "mraid:expand Adding Ad to expanded container");
        activity = (Activity) webView.getContext();
        ViewGroup viewGroup = (ViewGroup) activity.findViewById(android.R.id.content);

        final RelativeLayout.LayoutParams adParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        adParams.topMargin = 0;
        adParams.leftMargin = 0;

        viewGroup.addView(expandedContainer);

        // preparing ad layout
        webView.setVisibility(View.VISIBLE);
        webView.setLayoutParams(adParams);

        // adding ad
        expandedContainer.addView(webView);

        // adding close button
        expandedContainer.addView(adRequest.getCloseButton());

        return true;
    }

    /**
     * playVideo, storePicture and createCalendarEvent only log the "url" query parameter and
     * complete the call; they take no native action.
     */
    private void handlePlayVideo(Uri url) {
        AdZoneLogger.sharedLogger().debug(TAG, "playVideo - url = " + url.getQueryParameter("url"));
        bridge.notifyNativeCallComplete(url.getHost());
    }

    /**
     * The flag is stored in every case, but the button's visibility changes only while closing is
     * allowed. A null URL returns without completing the call.
     */
    private void handleUseCustomClose(WebView webview, Uri url) {
        if (url == null) {
            AdZoneLogger.sharedLogger().error(TAG, AdZoneError.E_30604 + " Failed to execute useCustomCloseMessage, empty command");
            return;
        }
        try {
            // Parse out whether the ad provides its own close control
            useCustomClose = parseUseCustomClose(url);
            // After retrieving the value from the HTML, either hide or show the close button.
            if (isCloseAllowed(webview)) {
                adRequest.setCloseButtonVisible(!useCustomClose);
            }
            bridge.notifyNativeCallComplete(url.getHost());
        } catch (Exception e) {
            AdZoneLogger.sharedLogger().error(TAG, AdZoneError.E_30604 + " Failed to execute useCustomCloseMessage command " + e.getMessage());
            bridge.fireErrorEvent("Failed to execute use custom close ", url.getHost());
        }
    }

    private void handleStorePicture(Uri url) {
        AdZoneLogger.sharedLogger().debug(TAG, "storePicture - url = " + url.getQueryParameter("url"));
        bridge.notifyNativeCallComplete(url.getHost());
    }

    private void handleCalendarEvent(Uri url) {
        AdZoneLogger.sharedLogger().debug(TAG, "createCalendarEvent - url = " + url.getQueryParameter("url"));
        bridge.notifyNativeCallComplete(url.getHost());
    }

    /**
     * Completes the call so the ad's pending command does not wait forever for an unknown host.
     */
    private void handleUnknownMessage(Uri url) {
        AdZoneLogger.sharedLogger().warning(TAG, "Unknown Message: " + url.toString());
        bridge.notifyNativeCallComplete(url.getHost());
    }

    /**
     * Fires an error when closing is not allowed (for example a tagged view that is not expanded),
     * when there is no controller, or when the controller refuses. The call is completed in every
     * case.
     */
    private void handleSetOrientation(Uri url) {
        AdZoneLogger.sharedLogger().debug(TAG, "setOrientationProperties: " + url.toString());
        if (!isCloseAllowed(adRequest.getAdView())
                || viewController == null) {
            bridge.fireErrorEvent("failed to execute setOrientation", url.toString());
        } else {
            boolean autoOrientation = allowsOrientationChange(url);
            ScreenOrientation orientation = parseForceOrientation(url);

            if (!viewController.setOrientation(autoOrientation, orientation)) {
                bridge.fireErrorEvent("failed to execute setOrientation", url.toString());
            }
        }
        bridge.notifyNativeCallComplete(url.getHost());
    }

    /**
     * Collapses the view if the tag says EXPANDED, drops any pending open, and cancels the timer.
     * An exception there is logged, and the container and saved layout params are cleared anyway.
     */
    void reset() {
        try {
            MraidState mraidState = (MraidState) adRequest.adView.getTag(R.id.FM_MRAIDState);
            if (mraidState == MraidState.EXPANDED) {
                closeExpandedView(adRequest.adView);
            }
            pendingOpenHost = null;
            if (closeTimer != null) {
                closeTimer.cancel();
                closeTimer = null;
            }
        } catch (Exception e) {
            AdZoneLogger.sharedLogger().error(TAG, AdZoneError.E_30700 + " Failed to clear close button timer, " + e.getMessage());
        }

        if (expandedContainer != null) {
            expandedContainer = null;
        }
        originalLayoutParams = null;
    }

    /**
     * Top-right placement.
     */
    void layoutCloseButton(Context context) {
        // Remove the existing close button
        adRequest.removeCloseButton();
        // The sizes and margin come from dimension resources, truncated to whole pixels. The same
        // margin is applied on all four sides.
        int closeButtonWidth = (int) context.getResources().getDimension(R.dimen.closeButtonWidth);
        int closeButtonHeight = (int) context.getResources().getDimension(R.dimen.closeButtonHeight);

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(closeButtonWidth, closeButtonHeight);
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        int margin = (int) context.getResources().getDimension(R.dimen.closeButtonMargin);
        lp.setMargins(margin, margin, margin, margin);
        adRequest.getCloseButton().setLayoutParams(lp);
    }

    /**
     * Only changes the bridge's viewable flag; it does not change the close button.
     */
    void setCloseVisible(boolean visible) {
        this.bridge.setViewable(visible);
    }

    /**
     * For a full-screen ad, the screen size, max size, both positions and the size event all use
     * width×height at the view's screen location. For an inline ad, only the screen and max sizes
     * use them, and the positions and event use the ad view's own getWidth/getHeight.
     */
    boolean notifySizeChange(int width, int height) {
        if(adRequest == null || adRequest.adView == null){
            return false;
        }
        AdZoneLogger.sharedLogger().debug(TAG, "Notify mraid bridge for size change " +
                " Weight = " + width + " Height = " + height);
        // getLocationOnScreen fills index 0 with x and index 1 with y.
        int[] coordinates = new int[2];
        adRequest.adView.getLocationOnScreen(coordinates);

        if (bridge.isInterstitial()) {
            bridge.setScreenSize(width, height);
            bridge.setMaxSize(width, height);
            bridge.setDefaultPosition(coordinates[0], coordinates[1], width, height);
            bridge.setCurrentPosition(coordinates[0], coordinates[1], width, height);
            bridge.fireSizeChangeEvent(width, height);
        } else {
            bridge.setScreenSize(width, height);
            bridge.setMaxSize(width, height);
            bridge.setCurrentPosition(coordinates[0], coordinates[1], adRequest.adView.getWidth(), adRequest.adView.getHeight());
            bridge.setDefaultPosition(coordinates[0], coordinates[1], adRequest.adView.getWidth(), adRequest.adView.getHeight());
            bridge.fireSizeChangeEvent(adRequest.adView.getWidth(), adRequest.adView.getHeight());
        }
        return true;
    }

    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    boolean parseUseCustomClose(Uri uri) {
        // Parse out whether the ad provides its own close control
        if (uri == null) {
            return false;
        }
        String useCustomCloseString = uri.getQueryParameter("shouldUseCustomClose");
        return useCustomCloseString != null && useCustomCloseString.equals("true");
    }

    /**
     * When focus returns, it completes the deferred open command; if no open is pending, the value
     * passed is null.
     */
    protected void onFocusChanged(boolean hasFocus) {
        AdZoneLogger.sharedLogger().debug(TAG, "Ad view focus changed " + hasFocus);
        if (hasFocus) {
            bridge.notifyNativeCallComplete(pendingOpenHost);
            pendingOpenHost = null;
        }
    }

    boolean isUsingCustomClose() {
        return useCustomClose;
    }

    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    boolean allowsOrientationChange(Uri uri) {
        // Parse out whether orientation changes are allowed
        if (uri == null) {
            return false;
        }
        String allowOrientationChangeString = uri.getQueryParameter("allowOrientationChange");
        return allowOrientationChangeString != null && allowOrientationChangeString.equals("true");
    }

    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    boolean closeExpandedView(WebView webView) {
        try {
            AdZoneLogger.sharedLogger().debug(TAG, "Closing expanded view ");
            if (!isCloseAllowed(webView)) {
                return false;
            }

            if (expandedContainer == null) {
                return false;
            }
            if (closeTimer != null) {
                closeTimer.cancel();
            }

            if (viewController != null && viewController.getOriginalOrientation() != null) {
                viewController.restoreOrientation();
            }

            // Uses the Activity saved by moveToExpandedContainer, not the web view's context.
            ViewGroup viewGroup = (ViewGroup) activity.findViewById(android.R.id.content);
            if (viewGroup != null) {
                viewGroup.removeView(expandedContainer);
            }

            // Removes both the given view and the ad view in case they differ; removeAllViews then
            // also drops the close button.
            expandedContainer.removeView(webView);
            expandedContainer.removeView(adRequest.getAdView());
            expandedContainer.removeAllViews();
            expandedContainer = null;
            adRequest.removeCloseButton();

            if (originalLayoutParams != null) {
                webView.setLayoutParams(originalLayoutParams);
                webView.setVisibility(View.VISIBLE);
            }

            if (originalParent != null) {
                originalParent.addView(webView, originalLayoutParams);
            }

            this.bridge.setState(STATE_DEFAULT);
            webView.setTag(R.id.FM_MRAIDState, MraidState.DEFAULT);
            if (adRequest.adRequestListener != null) {
                adRequest.adRequestListener.OnCollapsed(adRequest);
            }
            return true;
        } catch (Exception e) {
            AdZoneLogger.sharedLogger().error(TAG, AdZoneError.E_30604 + " Failed while closing expanded view " + e.getMessage());
        }
        return false;
    }

    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    ScreenOrientation parseForceOrientation(Uri uri) {
        // Parse out the forced orientation, if any
        if (uri == null) {
            return ScreenOrientation.NONE;
        }
        String forceOrientationString = uri.getQueryParameter("forceOrientation");
        return ScreenOrientation.NONE.parseOrientation(forceOrientationString);
    }

    /**
     * Refuses unless closing is allowed, so it must run after the EXPANDED tag is set. It replaces
     * any earlier timer. The timer runs 5000 ms with 625 ms ticks that do nothing, and only
     * onFinish acts.
     */
    boolean startCloseTimer() {
        if (!isCloseAllowed(adRequest.adView)) {
            return false;
        }
        if (closeTimer != null) {
            closeTimer.cancel();
        }

        closeTimer = new CountDownTimer(5000, 625) {

            @Override
            @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
            public void onFinish() {
                enableCloseButton();
            }

            @Override
            public void onTick(long millisUntilFinished) {

            }
        }.start();

        return true;
    }

    /**
     * Only the host "open", compared without case, needs a detected touch; every other host
     * passes, and a null URL fails.
     */
    boolean hasUserTouchFor(Uri url) {
        if (url == null) {
            return false;
        }
        boolean needsTouch = url.getHost().equalsIgnoreCase("open");
        if (needsTouch) {
            return adRequest.hasDetectedTouch();
        } else {
            return true;
        }
    }
}
