package com.renriria.sdk;

import android.app.Application;
import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.SparseArray;
import android.webkit.WebView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Ad configuration class
 * Contains all APIs to load and show ads from AdZone Adserver
 */
public abstract class AdZone {

    public static final String INIT_TAG = "AdZoneSDKInit";
    // Host and user agent information
    private static String host;
    private static String path;
    private static String userAgent;

    /**
     * Requests are held weakly so the map never keeps an ad alive. Entries are keyed by the
     * identifier's hashCode, and cleared references are pruned by removeUnreferencedRequests.
     */
    private static SparseArray<WeakReference<AdRequest>> requestMap = new SparseArray<>();

    private static SdkInitializer sdkState = SdkInitializer.getInstance();


    /**
     * Package-private constructor, so only classes in this package can subclass; the public API is
     * static.
     */
    AdZone() {
    }

    /**
     * API to create an interstitial ad request
     *
     * @param context Non-null application context
     * @param placementId Non-null ad placement identifier
     * @param interstitialRequestListener Nullable {@link AdRequestListener}
     *
     * @return AdRequest object or null
     */
    public static AdRequest Interstitial(@NotNull Context context, @NotNull String placementId, @Nullable AdRequestListener interstitialRequestListener) {
        // On a failed validation this method returns null and issues no callback of its own.
        if (!sdkState.validateAdRequest(context, interstitialRequestListener)) {
            return null;
        }
        // Stale entries are pruned each time a new request is made.
        removeUnreferencedRequests();   // Remove dead requests

        // The WebView is built from the caller's context, so this must run where Android allows
        // WebView construction (the main thread).
        WebView webView = new WebView(context);

        // Catch exceptions
        AdRequest request = null;
        // An UnsupportedOperationException from the constructor is reported as E_30401. Any other
        // exception is swallowed and leaves request null, which falls through to E_30402.
        try {
            request = new InterstitialAdRequest(webView, placementId, interstitialRequestListener);
        } catch (UnsupportedOperationException e) {
            webView.destroy();
            if (interstitialRequestListener != null) {
                // Failure callbacks receive a null request because none was built.
                interstitialRequestListener.OnFailed(null, AdZoneError.E_30401);
            }
            return null;
        } catch (Exception e) {
            // do nothing
        }

        if (request == null) {
            webView.destroy();
            if (interstitialRequestListener != null) {
                interstitialRequestListener.OnFailed(null, AdZoneError.E_30402);
            }
            return null;
        }

        // requestAd runs only on a fully constructed, non-null request.
        request.requestAd();
        return request;
    }

    /**
     * API to create a rewarded ad request
     *
     * @param context Non-null application context
     * @param placementId Non-null ad placement identifier
     * @param rewardedRequestListener Nullable {@link RewardedAdRequestListener}
     *
     * @return AdRequest object or null
     */
    public static AdRequest Rewarded(@NotNull Context context, @NotNull String placementId, @Nullable RewardedAdRequestListener rewardedRequestListener) {
        // Validate the state of the SDK
        if (!sdkState.validateAdRequest(context, rewardedRequestListener)) {
            return null;
        }

        removeUnreferencedRequests();

        // Begin ad request
        WebView webView = new WebView(context);

        AdRequest request = null;

        try {
            // Same exception mapping as Interstitial: unsupported gives E_30401, anything else
            // gives E_30402.
            request = new RewardedAdRequest(webView, placementId, rewardedRequestListener);
        } catch (UnsupportedOperationException e) {
            webView.destroy();
            if (rewardedRequestListener != null) {
                rewardedRequestListener.OnFailed(null, AdZoneError.E_30401);
            }
            return null;
        } catch (Exception e){
            // do nothing
        }

        if (request == null) {
            webView.destroy();
            if (rewardedRequestListener != null) {
                rewardedRequestListener.OnFailed(null, AdZoneError.E_30402);
            }
            return null;
        }

        request.requestAd();
        return request;

    }

    /**
     * Api to start the sdk
     *
     * @param application Non-null application
     * @param initListener - Non-null {@link InitializationListener}
     * @param configurations - Nullable configurations
     */
    public static void Start(@NotNull Application application, @NonNull InitializationListener initListener, @Nullable Map<String, Object> configurations){
        // The init group is registered before the first info call, so its level already applies
        // when these messages are filtered.
        AdZoneConfigurations.sharedConfigurations().registerGroupForLogLevel(INIT_TAG, ELogLevel.INFO);
        AdZoneLogger.sharedLogger().info(INIT_TAG, "Initializing AdZone: v" + getVersion());
        // A null application prints as "Attaching to null"; the check below still fails it with
        // E_30101.
        AdZoneLogger.sharedLogger().info(INIT_TAG, "Attaching to " + application);

        if (application == null) {
            if (initListener != null) {
                initListener.onFailure(AdZoneError.E_30101);
            }
            return;
        }

        // Initialize host and user agent
        Context appContext = application.getApplicationContext();
        // Host, path and user agent are read only once. Later Start calls keep the first values.
        initHostAndUserAgent(appContext);

        // Initialize sdk state
        sdkState.init(application,  initListener);

        // Resources are validated after sdkState.init has run, so an E_30102 failure comes after
        // init.
        boolean valid = sdkState.validateResources(application.getResources());

        if (!valid) {
            if (initListener != null) {
                initListener.onFailure(AdZoneError.E_30102);
            }
            return;
        }

        // Update configurations to overridden values
        AdZoneConfigurations.sharedConfigurations().initializeConfig(configurations);

        AdZoneConfigurations.sharedConfigurations().registerGroupForLogLevel("AdZoneRequestMap", ELogLevel.INFO);

        // Readiness is reported only on this path; both failure paths above return before reaching
        // it.
        sdkState.notifyIfReady(initListener);
    }
    
    /**
     * Creates an expandable ad request for the given WebView element
     *
     * @param webView Non-null WebView that is the container for the ad
     * @param placementId Non-null ad placement identifier
     * @param listener Nullable {@link AdRequestListener}
     *
     * @return AdRequest object or null
     */
    static AdRequest createExpandableRequest(WebView webView, String placementId, AdRequestListener listener) {
        // check webview
        if (webView == null) {
            // The log line carries the numeric code followed by the reason, e.g. "30400 Empty
            // Webview".
            AdZoneLogger.sharedLogger().error("AdZone", AdZoneError.E_30400.toString() + " Empty Webview");
            if (listener != null) {
                listener.OnFailed(null, AdZoneError.E_30400);
            }
            return null;
        }

        // Remove zombie requests
        removeUnreferencedRequests();

        // Validate state of sdk
        if (!sdkState.validateAdRequest(webView.getContext(), listener)) {
            return null;
        }

        // Get ad request
        AdRequest request = null;
        // Same exception mapping as Interstitial. Unlike there, pruning happens before validation
        // here.
        try {
            // Try creating adrequest
            request = new ExpandableAdRequest(webView, placementId, listener);
        } catch (UnsupportedOperationException e) {
            if (listener != null) {
                listener.OnFailed(null, AdZoneError.E_30401);
            }
            return null;

        } catch (Exception e) {
            // Do nothing
        }

        if (request == null) {
            if (listener != null) {
                listener.OnFailed(null, AdZoneError.E_30402);
            }
            return null;
        }

        // Kick off ad request
        request.requestAd();

        return request;
    }

    /**
     * Method to find a request
     *
     * @param id Non-null, unique request identifier
     *
     * @return AdRequest {@link AdRequest} or null
     */
    synchronized static AdRequest findRequest(@NonNull String id) {
        // A null id gives null rather than throwing, despite the annotation.
        if (id == null) {
            return null;
        }

        // Lookup uses the id's hashCode, the same key addRequest and removeRequest use.
        WeakReference<AdRequest> requestWr = requestMap.get(id.hashCode());
        if (requestWr == null) {
            return null;
        }

        // Can be null when the request was collected but its entry has not been pruned yet.
        return requestWr.get();
    }

    /**
     * Method to return host info read from resources
     *
     * @return String host
     */
    static String getHost() {
        return host;
    }

    /**
     * Method to initialize host and user agent
     *
     * @param applicationContext The application context
     */
    static void initHostAndUserAgent(@NonNull Context applicationContext) {
        if (applicationContext == null) {
            return;
        }

        // A non-empty host marks initialization as done; path and userAgent are not checked again.
        if (!TextUtils.isEmpty(host)) {  // Already initialized
            return;
        }
        Resources res = applicationContext.getResources();
        host = res.getString(R.string.adZoneHost);
        path = res.getString(R.string.adZonePath);

        //Generate default user agent
        if (userAgent == null) {
            // A throwaway WebView supplies the platform's default user agent. It is created at
            // most once, since userAgent stays set afterwards.
            WebView webView = new WebView(applicationContext);
            userAgent = webView.getSettings().getUserAgentString();
        }
    }

    /**
     * Method to add a request to the request map
     *
     * @param request Non-null AdRequest to add
     */
    synchronized static void addRequest(@NonNull AdRequest request) {
        if (request == null) {
            return;
        }

        String requestId = request.getIdentifier();
        AdZoneLogger.sharedLogger().info("AdZoneRequestMap", "Adding request: " + requestId);

        // Adding a request whose identifier hash is already present replaces the earlier entry.
        requestMap.put(requestId.hashCode(), new WeakReference<AdRequest>(request));

        AdZoneLogger.sharedLogger().info("AdZoneRequestMap", "Request map count: " + requestMap.size());
    }

    /**
     * Method to return path parameter read from resources
     *
     * @return String path
     */
    static   String getPath() {
        return path;
    }

    /**
     * Method to remove an entry from the request map
     *
     * @param request Non-null AdRequest to remove
     */
    synchronized static void removeRequest(@NonNull AdRequest request) {
        if (request == null) {
            return;
        }

        // Remove from shared map of requests
        AdZoneLogger.sharedLogger().info("AdZoneRequestMap", "Removing request: " + request.getIdentifier().toString());
        // Removal is by identifier hash, so whatever entry holds that key is dropped.
        requestMap.remove(request.getIdentifier().hashCode());

        AdZoneLogger.sharedLogger().info("AdZoneRequestMap", "Request map count: " + requestMap.size());
    }

    /**
     * Method to return user agent
     *
     * @return String user agent
     */
    static  String getUserAgent() {
        return userAgent;
    }

    /**
     * Method to remove any unreferenced requests in the request map
     */
    synchronized static void removeUnreferencedRequests() {
        // Dead keys are collected first and removed afterwards. Removing inside the index loop
        // would shift later entries and skip some.
        ArrayList<Integer> deadRequests = new ArrayList<Integer>();

        for (int i = 0; i < requestMap.size(); i++) {
            int key = requestMap.keyAt(i);
            WeakReference<AdRequest> requestWr = requestMap.valueAt(i);

            // A null wrapper is treated the same as a collected request.
            if (requestWr == null || requestWr.get() == null) {
                deadRequests.add(key);
            }
        }

        for (int key: deadRequests) {
            AdZoneLogger.sharedLogger().info("AdZoneRequestMap", "Removing unreferenced request");
            requestMap.remove(key);
        }
    }

    /**
     * Get js version string
     *
     * @return js version string
     */
    public static String getJSVersionString() {
        return FractionalMessageHandler.getVersionString();
    }

    /**
     * Getter method to return sdk version
     *
     * @return Non-null String sdk version
     */
    public static String getVersion() {
        return FMSDKUtils.getVersion();
    }

    /**
     * Method to flag whether or not the sdk has started
     *
     * @return {@code true} if started, {@code false} otherwise
     */
    public static boolean isSDKStarted() {
        return sdkState.isInitialized();
    }
}
