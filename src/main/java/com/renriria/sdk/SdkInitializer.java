/*
 * Tracks whether the SDK may serve ad requests, through one shared instance. Readiness needs two
 * results: validateResources must pass its checks, and the IDFA.init callback started by init must
 * report true. That callback then calls notifyIfReady, so the listener passed to init hears of
 * success from this path only if resources were validated before the callback arrives.
 * validateAdRequest gates each ad request on a context, readiness and network access.
 */
package com.renriria.sdk;

import android.content.Context;
import android.content.res.Resources;
import android.webkit.ValueCallback;

class SdkInitializer {
    // region Member Variables
    private static final SdkInitializer instance = new SdkInitializer();
    /**
     * The boxed flags all start false, and isInitialized combines them.
     */
    private Boolean idfaReady = false;
    private Boolean initFailed = false;
    private Boolean resourcesValid = false;
    // endregion

    private SdkInitializer() {
        // exists only to prevent instantiation
    }

    static SdkInitializer getInstance() {
        return instance;
    }

    void init(Context context, final InitializationListener listener) {
        IDFA.init(context, new ValueCallback<Boolean>() {
            public void handleIdfaResult(Boolean result) {
                // Each time the callback fires, its result replaces the flag.
                idfaReady = result;
                notifyIfReady(listener);
            }

            @Override
            public void onReceiveValue(Boolean aBoolean) {
                handleIdfaResult(aBoolean);
            }
        });
    }

    void notifyIfReady(InitializationListener listener) {
        // When not ready the call does nothing and reports no failure to the listener.
        if (this.isInitialized()) {
            if (listener != null) {
                listener.onSuccess();
            } else {
                AdZoneLogger.sharedLogger().debug("AdZoneHelper", "AdZone SDK version "+AdZone.getVersion()+" initialized.");
            }
        }
    }


    boolean validateAdRequest(Context context, AdRequestListener listener) {
        // Checks run in order and stop at the first failure, which is reported to the listener
        // with a null first argument: a null context gives E_30400, not initialized gives E_30405,
        // and no network gives E_30600.
        if (context == null){
            String errorMessage = AdZoneError.E_30400.toString() + " Empty Webview";
            AdZoneLogger.sharedLogger().error("AdZoneHelper", errorMessage);
            if (listener != null) { listener.OnFailed(null, AdZoneError.E_30400); }
            return false;
        }else if(!isInitialized()){
            AdZoneLogger.sharedLogger().error("AdZoneSDKInit", AdZoneError.E_30405+" Attempt to request Ad before initializing AdZone SDK. Please use API, AdZone.Start() to initialize and ensure it succeeds before making ad requests.");
            if (listener != null) { listener.OnFailed(null, AdZoneError.E_30405); }
            return false;
        }else if (!FMSDKUtils.isNetworkAvailable(context)) {
            String errorMessage = AdZoneError.E_30600.toString() + "No internet connection available. Please check network settings and try again";
            AdZoneLogger.sharedLogger().error("AdZoneHelper", errorMessage);
            if (listener != null) { listener.OnFailed(null, AdZoneError.E_30600); }
            return false;
        }
        return true;
    }

    /**
     * Checks run in order: the tablet flag is only logged; the two raw ids must be non-zero and
     * distinct; the fm raw resource must open; three strings must be non-empty; and the close
     * button drawable must load. Only full success sets resourcesValid, and a later failed check
     * does not clear it.
     */
    boolean validateResources(Resources rs) {
        if(rs == null) {
            return false;
        }
        else if (rs.getBoolean(R.bool.is_tablet)) {
            AdZoneLogger.sharedLogger().debug("AdZoneHelper", "Detected a tablet");
        } else {
            AdZoneLogger.sharedLogger().debug("AdZoneHelper", "Detected a phone");
        }
        if (R.raw.mraid == 0 || R.raw.fm == 0 || R.raw.fm == R.raw.mraid) {
            AdZoneLogger.sharedLogger().debug("AdZoneHelper", AdZoneError.E_30102+" IDS Are Invalid");
            return false;
        }
        else if (rs.openRawResource(R.raw.fm) == null) {
            AdZoneLogger.sharedLogger().error("AdZoneHelper", AdZoneError.E_30102+" Raw Resources Are Invalid");
            return false;
        }
        else if (rs.getString(R.string.adZoneHost).length() == 0 || rs.getString(R.string.adZonePath).length() == 0 || rs.getString(R.string.clearURLPath).length() == 0) {
            AdZoneLogger.sharedLogger().error("AdZoneHelper", AdZoneError.E_30102+" Strings Are Invalid");
            return false;
        }
        else if (rs.getDrawable(R.drawable.close_button) == null) {
            AdZoneLogger.sharedLogger().error("AdZoneHelper", AdZoneError.E_30102+" Close Button is Invalid");
            return false;
        }
        resourcesValid = true;
        return true;
    }

    synchronized boolean isInitialized(){
        // True only when the IDFA result was true, resources have validated and initFailed is
        // false.
        return this.idfaReady && this.resourcesValid && !this.initFailed;
    }
}
