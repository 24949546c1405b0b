/*
 * Drives the page's mraidbridge JavaScript object from native code. Each method formats one call,
 * such as mraidbridge.setMaxSize(320,480);, and sends it through executeJavascript, which
 * evaluates it in the WebView. Evaluation is asynchronous, so a true result only means the script
 * was submitted, and the page's reply is only logged.
 */
package com.renriria.sdk;

import android.annotation.TargetApi;
import android.os.Build;
import android.support.annotation.VisibleForTesting;
import android.text.TextUtils;
import android.webkit.ValueCallback;
import android.webkit.WebView;

class MraidBridge {

    // region Member Variables
    private String state;
    /**
     * Set by setViewable only when a WebView is present.
     */
    private boolean viewable;
    private final WebView webView;
    private boolean interstitial;
    // endregion

    // region Constructor
    MraidBridge(WebView webView, boolean isInterstitial) {
        this.webView = webView;
        this.interstitial = isInterstitial;
    }
    // endregion


    // region MRAID API
    boolean fireReadyEvent() {
        AdZoneLogger.sharedLogger().debug("MRAIDBRIDGE", "Firing ready event");
        return executeJavascript("mraidbridge.notifyReadyEvent();");
    }

    boolean setScreenSize(int width, int height) {
        return executeJavascript("mraidbridge.setScreenSize("+width+","+height+");");
    }

    boolean updateLayout(int x, int y, int width, int height) {
        // Sends four calls in order and stops at the first false; since executeJavascript fails
        // only for a null WebView, either all four go out or none do. Example:
        // updateLayout(0,0,320,480) sends screen size 320x480, max size 320x480, position
        // (0,0,320,480), then a size-change event for 320x480.
        return setScreenSize(width,height) &&
                setMaxSize(width, height) &&
                setCurrentPosition(x,y,width,height) &&
                fireSizeChangeEvent(width, height);
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    boolean executeJavascript(String javascript) {
        // A null WebView is the one failure this method reports.
        if(webView == null){
            AdZoneLogger.sharedLogger().error("MRAIDBRIDGE", AdZoneError.E_30604.toString()+" Failed to execute as webkit is empty.");
            return false;
        }
        AdZoneLogger.sharedLogger().debug("MRAIDBRIDGE", "Executing " + javascript);
        webView.evaluateJavascript(javascript, new ValueCallback<String>() {
            public void logResponse(String response) {
                AdZoneLogger.sharedLogger().info("MRAIDBRIDGE", "Java script Response: " + response);
            }
            @Override
            public void onReceiveValue(String s) {
                logResponse(s);
            }
        });

        return true;
    }

    boolean fireErrorEvent(String action, String service) {
        // Action and service are placed inside single-quoted JavaScript strings exactly as given.
        return executeJavascript("mraidbridge.notifyErrorEvent('" + action + "', '" + service + "');");
    }

    boolean setViewable(boolean isViewable) {
        if(webView != null) {
            viewable = isViewable;
        }
        AdZoneLogger.sharedLogger().debug("MRAIDBRIDGE", "visibility is set to " + isViewable);

        // The boolean is written as a JavaScript literal, e.g. mraidbridge.setIsViewable(true);.
        return executeJavascript("mraidbridge.setIsViewable(" + isViewable + ");");
    }

    boolean setPlacementType() {
        if (interstitial) {
            return executeJavascript("mraidbridge.setPlacementType('interstitial');");
        } else {
            return executeJavascript("mraidbridge.setPlacementType('inline');");
        }
    }

    boolean setMaxSize(int width, int height) {
        return executeJavascript("mraidbridge.setMaxSize("+width+","+height+");");
    }

    boolean setCurrentPosition(int x, int y, int width, int height) {
        return executeJavascript("mraidbridge.setCurrentPosition(" + x + "," + y + "," + width + "," + height + ");");
    }

    boolean setState(String state) {
        // An empty or null state is rejected before the field changes.
        if (TextUtils.isEmpty(state))
            return false;
        this.state = state;
        AdZoneLogger.sharedLogger().debug("MRAIDBRIDGE", "Setting State to " + state);
        // The field keeps the original case while the page gets it lowercased, e.g. "Expanded" is
        // sent as 'expanded'.
        return executeJavascript("mraidbridge.setState('" + state.toLowerCase() + "');");
    }

    boolean isInterstitial() {
        return interstitial;
    }

    boolean fireSizeChangeEvent(int width, int height) {
        return executeJavascript("mraidbridge.notifySizeChangeEvent(" + width + "," + height + ");");
    }

    boolean setDefaultPosition(int x, int y, int width, int height) {
        return executeJavascript("mraidbridge.setDefaultPosition(" + x + "," + y + "," + width + "," + height + ");");
    }

    boolean notifyNativeCallComplete(String url){
        // An empty or null URL returns false without calling the page; any other URL is sent
        // inside double quotes.
        if(TextUtils.isEmpty(url))
            return false;

        AdZoneLogger.sharedLogger().debug("MRAIDBRIDGE", "Completed native processing " + url);
        return executeJavascript("mraidbridge.nativeCallComplete(\"" + url + "\");");
    }
}
