/*
 * Registers a "mopub" scheme table with the dispatcher. The "failLoad" host reports a load failure
 * with E_30401 to the ad request, and every other host falls to "*", which only logs a warning.
 * One private instance holds the ad request for both handler closures. register returns false and
 * registers nothing when either argument is null.
 */
package com.renriria.sdk;

import android.net.Uri;
import android.support.annotation.NonNull;
import android.webkit.WebView;

import java.util.HashMap;
import java.util.Map;

class MoPubMessageHandler {
    private static final String TAG = "MoPubMessageHandler";

    private AdRequest adRequest;

    private MoPubMessageHandler(AdRequest adRequest) {
        this.adRequest = adRequest;
    }

    /**
     * Accepts a null uri and logs a generic warning instead, so the fallback never fails on a
     * missing URL.
     */
    private void logFallback(Uri uri) {
        if (uri != null) {
            AdZoneLogger.sharedLogger().warning(TAG, "Fallback Message on : " + uri.toString());
        } else {
            AdZoneLogger.sharedLogger().warning(TAG, "Fallback Message on empty Uri");
        }
        return;
    }

    static boolean register(@NonNull final MessageDispatcher dispatcher, @NonNull final AdRequest adRequest) {
        if (dispatcher == null) {
            AdZoneLogger.sharedLogger().info(TAG, "Failed to register MoPub handler, empty message handler.");
            return false;
        }
        if (adRequest == null) {
            AdZoneLogger.sharedLogger().info(TAG, "Failed to register MoPub handler, empty ad request.");
            return false;
        }
        final MoPubMessageHandler moPubHandler = new MoPubMessageHandler(adRequest);

        Map<String, MessageHandler> mopubHandlers = new HashMap<>();
        mopubHandlers.put("failLoad", new MessageHandler<WebView, Uri>() {
            @Override
            public void handle(WebView subject, Uri object) {
                moPubHandler.handleFailLoad(object);
                return;
            }
        });
        mopubHandlers.put("*", new MessageHandler<WebView, Uri>() {
            @Override
            public void handle(WebView subject, Uri object) {
                moPubHandler.logFallback(object);
                return;
            }
        });
        dispatcher.registerHandlers("mopub", mopubHandlers);
        return true;
    }

    /**
     * The URL is only used for logging; the failure is reported even when it is null.
     */
    private void handleFailLoad(Uri uri) {
        if (uri != null) {
            AdZoneLogger.sharedLogger().warning(TAG, "Fail load " + uri.toString());
        }
        adRequest.onLoadFailed(AdZoneError.E_30401);
    }
}
