/*
 * Routes a WebView's navigation and resource events into the SDK. URL loads go first to a
 * MessageDispatcher built from the ad request, which may consume them; resource requests go first
 * to a ResourceHandler, and the default WebViewClient behaviour is the fallback whenever either of
 * them declines. When a page other than the configured clear page finishes loading, the
 * dispatcher's listeners are notified about 100 ms later through a PageLoadNotifier posted on a
 * Handler.
 */
package com.renriria.sdk;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.support.annotation.VisibleForTesting;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.lang.ref.WeakReference;

class AdZoneWebViewClient extends WebViewClient {
    /**
     * Created once per client from the ad request and shared with every delayed PageLoadNotifier.
     */
    private final MessageDispatcher dispatcher;
    private ResourceHandler resourceInterceptor;

    public AdZoneWebViewClient(final AdRequest adRequest){
        dispatcher = new MessageDispatcher(adRequest);
        resourceInterceptor = new ResourceHandler();
    }

    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    void notifyMessageHandlers(final WebView view, final Uri uri)
    {
        AdZoneLogger.sharedLogger().debug("AdZoneWebViewClient","Notify message handlers " + uri);
        try {
            // new Handler() binds to the calling thread's Looper and throws on a thread without
            // one, which the catch below logs; postDelayed returns false when the message could
            // not be queued.
            boolean notifyResult = new Handler().postDelayed(new PageLoadNotifier(dispatcher, view, uri), 100);
            if (!notifyResult) {
                AdZoneLogger.sharedLogger().error("AdZoneWebViewClient", "Failed to notify message handlers ");
            }
        } catch (Exception e) {
            AdZoneLogger.sharedLogger().error("AdZoneWebViewClient", "Failed to create notifier on page load " + e.getMessage());
        }
    }

    @Override
    public void onPageFinished(WebView view,String url){
        Uri uri = Uri.parse(url);
        AdZoneLogger.sharedLogger().debug("AdZoneWebViewClient","Page Loaded - " + uri);

        // Loading the clear page is never reported to listeners.
        if(uri.toString().equals(view.getResources().getString(R.string.clearURLPath))){
            return;
        }

        notifyMessageHandlers(view, uri);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon)
    {
        super.onPageStarted(view, url, favicon);
        AdZoneLogger.sharedLogger().debug("AdZoneWebViewClient","Page Started - " + url);
    }

    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public WebResourceResponse shouldInterceptRequest (WebView view,
                                                       WebResourceRequest request){
        // Lollipop and later call this overload with a WebResourceRequest; a null from the
        // interceptor lets the WebView load the resource normally.
        WebResourceResponse resourceResponse =
                resourceInterceptor.shouldInterceptRequest(view, request);
        AdZoneLogger.sharedLogger().debug("AdZoneWebViewClient", "Should Intercept B: " + request.getUrl().toString());
        return resourceResponse == null?super.shouldInterceptRequest(view, request):resourceResponse;
    }

    @Override
    public WebResourceResponse shouldInterceptRequest (WebView view,
                                                       String url){
        // The older overload takes a plain URL string and is handled the same way through
        // shouldInterceptUrl.
        WebResourceResponse resourceResponse =
                resourceInterceptor.shouldInterceptUrl(view, url);
        AdZoneLogger.sharedLogger().debug("AdZoneWebViewClient", "Should Intercept A: " + url);
        return resourceResponse == null?super.shouldInterceptRequest(view, url):resourceResponse;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        Uri uri = request.getUrl();
        AdZoneLogger.sharedLogger().debug("AdZoneWebViewClient", "URL Loading B: " + uri);
        // True tells the WebView the URL was consumed; super is consulted only when the dispatcher
        // declines it.
        return dispatcher.dispatch(view, uri) || super.shouldOverrideUrlLoading(view, request);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        Uri uri = Uri.parse(url);
        AdZoneLogger.sharedLogger().debug("AdZoneWebViewClient", "URL Loading A: " + url);
        return dispatcher.dispatch(view, uri) || super.shouldOverrideUrlLoading(view, url);
    }

    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    static final class PageLoadNotifier implements Runnable {
        /**
         * Weak references keep a pending delayed task from holding the WebView or the dispatcher
         * alive after the ad is torn down.
         */
        private final WeakReference<MessageDispatcher> dispatcherRef;
        private final WeakReference<WebView> webViewRef;
        private final Uri uri;

        protected PageLoadNotifier(final MessageDispatcher dispatcher, final WebView view, final Uri uri)
        {
            dispatcherRef = new WeakReference<MessageDispatcher>(dispatcher);
            webViewRef = new WeakReference<WebView>(view);
            this.uri = uri;
        }

        @Override
        public void run() {
            try {
                MessageDispatcher dispatcher = dispatcherRef.get();
                WebView view = webViewRef.get();
                AdZoneLogger.sharedLogger().debug("AdZoneWebViewClient", "Validate message handler for Page loaded notification " + uri);
                // Make sure neither object has been garbage collected
                if (view != null && dispatcher != null) {
                    AdZoneLogger.sharedLogger().debug("AdZoneWebViewClient", "Notify message handlers about Page load " + uri);
                    // Runs on the Handler's thread once the delay elapses; an exception from a
                    // listener is caught and logged here rather than escaping into the message
                    // loop.
                    dispatcher.notifyListeners(view, uri);
                }
                else {
                    AdZoneLogger.sharedLogger().warning("AdZoneWebViewClient", "Cannot notify message handlers on destroyed object");
                }
            } catch (Exception e) {
                AdZoneLogger.sharedLogger().error("AdZoneWebViewClient", "Failed to notify creative about Page load " + e.getMessage());
            }
        }
    }
}
