/*
 * Routes URLs from an ad's web view to handlers chosen first by URL scheme and then by host, with
 * a "*" entry as each scheme's fallback. The constructor checks the ad request, works out whether
 * the ad is full screen (interstitial or rewarded), and then lets the log, fractional, MoPub and
 * MRAID handler classes register their tables and listeners. dispatch returns whether a handler
 * ran. notifyListeners is a separate path that calls every added listener without any scheme
 * routing.
 */
package com.renriria.sdk;

import android.net.Uri;
import android.support.annotation.NonNull;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class MessageDispatcher {

    final AdRequest adRequest;
    /**
     * Maps scheme to (host to handler); calling registerHandlers again for the same scheme
     * replaces the whole inner map.
     */
    private Map<String, Map<String, MessageHandler>> handlersByScheme;
    /**
     * Called by notifyListeners; in the shown code the MRAID handler adds one that runs its
     * page-loaded step.
     */
    private List<MessageHandler<WebView, Uri>> listeners;
    private boolean isInterstitial = false;

    MessageDispatcher(@NonNull AdRequest adRequest) {
        if (adRequest == null) {
            throw new IllegalArgumentException("Empty AdRequest");
        }
        this.adRequest = adRequest;
        this.handlersByScheme = new HashMap<>();
        this.listeners = new ArrayList<>();
        // Must be set before the register calls below, because MraidMessageHandler.register passes
        // isInterstitial() to its bridge.
        isInterstitial = this.adRequest.getAdType() == AdRequest.AdType.INTERSTITIAL
                || this.adRequest.getAdType() == AdRequest.AdType.REWARDED;

        // Register message handlers
        LogMessageHandler.register(this);
        FractionalMessageHandler.register(this, this.adRequest);
        MoPubMessageHandler.register(this, this.adRequest);
        MraidMessageHandler.register(this, this.adRequest);
    }

    void addListener(MessageHandler<WebView, Uri> handler) {
        listeners.add(handler);
    }

    void registerHandlers(String urlScheme, Map<String, MessageHandler> handlers) {
        this.handlersByScheme.put(urlScheme, handlers);
    }

    boolean isInterstitial() {
        return isInterstitial;
    }

    boolean dispatch(WebView webView, Uri url) {
        try {
            Map<String, MessageHandler> handlers = handlersByScheme.get(url.getScheme());
            if (handlers == null) {
                return false;
            }
            MessageHandler handler = handlers.get(url.getHost());
            if (handler == null) {
                handler = handlers.get("*");
                if (handler == null) {
                    return false;
                }
            }
            handler.handle(webView, url);

            // Full-screen ads return here, so dispatch never calls onAdLoaded for them.
            if (isInterstitial){
                return true;
            }

            // Only the load message itself (fm://loaded) triggers onAdLoaded.
            if ("loaded".equals(url.getHost())) {
                adRequest.onAdLoaded();
            }

            return true;
        } catch (Exception e) {
            AdZoneLogger.sharedLogger().error("MessageHandler", AdZoneError.E_30501 + " Failed to handle message " + e.getMessage());
            return false;
        }
    }

    /**
     * Listeners run in the order they were added; there is no catch here, so one that throws stops
     * the rest.
     */
    void notifyListeners(WebView webView, Uri url) {
        for (MessageHandler<WebView, Uri> handler : listeners) {
            handler.handle(webView, url);
        }

    }
}
