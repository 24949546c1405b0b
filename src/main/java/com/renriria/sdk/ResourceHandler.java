/*
 * Serves bundled scripts to the ad web view by matching request paths to raw resources. The
 * constructor registers /mraid.js with MRAID's bridge-ready callback and /fm.js with no callback.
 * Both intercept methods match on the URL path alone and return null for other paths, which leaves
 * that load to the web view. On a match, loadInjection opens the resource, runs that path's
 * callback with the web view, and returns the stream as UTF-8 JavaScript.
 */
package com.renriria.sdk;

import android.annotation.TargetApi;
import android.net.Uri;
import android.os.Build;
import android.webkit.ValueCallback;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

class ResourceHandler {
    private static final String TAG = "AdZoneResourceHandler";

    /**
     * Maps each exact path to a raw resource id. getPath excludes the query, so "/mraid.js?v=x"
     * still matches, but "/ads/mraid.js" does not.
     */
    private Map<String, Integer> injectionIds;
    /**
     * Called with the web view each time its path is served, not once per page.
     */
    private Map<String, ValueCallback<WebView>> callbacks;

    ResourceHandler() {
        injectionIds = new HashMap<String, Integer>();
        callbacks = new HashMap<>();
        // Register the mraid.js injection
        MraidMessageHandler.injectMraidScript(this);
        // Register the fm.js injection
        addInjection("/fm.js", R.raw.fm, null);
    }

    /**
     * The callback runs before the response is returned, so it marks the script as served, not as
     * executed in the page.
     */
    private WebResourceResponse loadInjection(final WebView webView, String injectionTarget) {
        if (webView == null) {
            return null;
        }
        // Only called with a path already checked with containsKey, so the lookup never returns
        // null here.
        InputStream in = webView.getResources().openRawResource(injectionIds.get(injectionTarget));

        if (callbacks.containsKey(injectionTarget)) {
            callbacks.get(injectionTarget).onReceiveValue(webView);
        }
        return new WebResourceResponse("text/javascript", "UTF-8", in);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    WebResourceResponse shouldInterceptRequest(WebView webView, WebResourceRequest request) {
        if (request == null) {
            return null;
        }
        Uri url = request.getUrl();
        if (injectionIds.containsKey(url.getPath())) {
            return loadInjection(webView, url.getPath());
        } else {

            return null;
        }
    }

    WebResourceResponse shouldInterceptUrl(WebView webView, String url) {
        if (url == null) {
            return null;
        }
        Uri uri = Uri.parse(url);
        if (injectionIds.containsKey(uri.getPath())) {
            return loadInjection(webView, uri.getPath());
        }
        return null;
    }

    /**
     * A second call for the same target replaces the resource id; a null callback keeps any
     * callback that was registered before.
     */
    void addInjection(String target, int resourceId, ValueCallback<WebView> callback) {
        AdZoneLogger.sharedLogger().debug(TAG, "Adding injection target " + target + " - " + resourceId);
        injectionIds.put(target, resourceId);
        if (callback != null) {
            callbacks.put(target, callback);
        }
    }
}
