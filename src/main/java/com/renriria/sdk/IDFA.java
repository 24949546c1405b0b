/*
 * Holds one process-wide advertising identifier, fetched once in the background by
 * AdvertisingIdFetchTask, and reports through a callback whether a non-empty value was stored.
 */
package com.renriria.sdk;

import android.content.Context;
import android.webkit.ValueCallback;

public class IDFA {

    private static String identifier = "00000000-0000-0000-0000-000000000000";
    private static boolean initialized;

    private IDFA() {
    }

    /**
     * A null or empty id keeps the previous identifier and clears initialized, so a later init can
     * retry.
     */
    private static void storeIdentifier(String id, ValueCallback<Boolean> callback) {
        if (id == null || id.equals("")) {
            initialized = false;
            callback.onReceiveValue(false);
        } else {
            identifier = id;
            callback.onReceiveValue(true);
        }
    }

    public static String get() {
        return identifier;
    }

    public static void init(Context context, final ValueCallback<Boolean> callback) {
        // Later calls are ignored once a fetch has started, unless a failed fetch reset the flag.
        if (initialized) return;

        if (context == null) return;

        initialized = true;
        ValueCallback<String> onFetched = new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
                IDFA.storeIdentifier(value, callback);
            }
        };
        new AdvertisingIdFetchTask(context, onFetched).execute();
    }

    public static boolean isInitialized() { return initialized; }
}
