/*
 * Forwards log messages sent from web content to the SDK logger. register maps the names log,
 * warn, debug and error to the matching logger calls and a "*" entry to an unknown-message
 * warning, then registers the map with the dispatcher under "log". Each level method logs only the
 * Uri's "message" query parameter, not the whole Uri.
 */
package com.renriria.sdk;

import android.net.Uri;
import android.support.annotation.NonNull;
import android.webkit.WebView;

import java.util.HashMap;
import java.util.Map;

class LogMessageHandler {
    private void logUnknown(@NonNull final Uri message) {
        AdZoneLogger.sharedLogger().warning("LOG", "Unknown Message: " + message.toString());
    }

    /**
     * Returns false and registers nothing for a null dispatcher; one handler instance serves every
     * entry.
     */
    static boolean register(final MessageDispatcher dispatcher) {
        if (dispatcher == null) {
            AdZoneLogger.sharedLogger().info("LOG", "Failed to register MoPub handler, empty message handler.");
            return false;
        }
        final LogMessageHandler handler = new LogMessageHandler();
        final Map<String, MessageHandler> handlers = new HashMap<String, MessageHandler>();
        handlers.put("log", new MessageHandler<WebView, Uri>() {
            @Override
            public void handle(WebView webView, Uri uri) {
                handler.logInfo(uri);
            }
        });
        handlers.put("warn", new MessageHandler<WebView, Uri>() {
            @Override
            public void handle(WebView webView, Uri uri) {
                handler.logWarning(uri);
            }
        });
        handlers.put("debug", new MessageHandler<WebView, Uri>() {
            @Override
            public void handle(WebView webView, Uri uri) {
                handler.logDebug(uri);
            }
        });
        handlers.put("error", new MessageHandler<WebView, Uri>() {
            @Override
            public void handle(WebView webView, Uri uri) {
                handler.logError(uri);
            }
        });
        handlers.put("*", new MessageHandler<WebView, Uri>() {
            @Override
            public void handle(WebView webView, Uri uri) {
                handler.logUnknown(uri);
            }
        });
        dispatcher.registerHandlers("log", handlers);
        return true;
    }


    private void logError(@NonNull final Uri message) {
        AdZoneLogger.sharedLogger().error("LOG", extractMessage(message));
    }

    private void logDebug(@NonNull final Uri message) {
        AdZoneLogger.sharedLogger().debug("LOG", extractMessage(message));
    }

    private void logWarning(@NonNull final Uri message) {
        AdZoneLogger.sharedLogger().warning("LOG", extractMessage(message));
    }

    /**
     * "log" messages go through the logger's plain log call rather than a named level.
     */
    private void logInfo(@NonNull final Uri message) {
        AdZoneLogger.sharedLogger().log("LOG",extractMessage(message));
    }

    /**
     * Example: a Uri ending in ?message=ready yields "ready"; without that parameter
     * getQueryParameter returns null, and null is passed to the logger.
     */
    private String extractMessage(@NonNull final Uri message) {
        if (message == null)
            return null;
        return message.getQueryParameter("message");
    }


}
