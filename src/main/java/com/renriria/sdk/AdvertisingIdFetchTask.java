/*
 * Fetches the device's Google Play advertising id off the main thread and hands it to a callback.
 * doInBackground runs the blocking lookup on a worker thread, and onPostExecute passes the result,
 * which may be null, to the callback on the main thread.
 */
package com.renriria.sdk;

import android.content.Context;
import android.os.AsyncTask;
import android.webkit.ValueCallback;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

class AdvertisingIdFetchTask extends AsyncTask<Void, Void, String> {
    private final Context context;
    private final ValueCallback<String> callback;

    AdvertisingIdFetchTask(Context context, ValueCallback<String> callback) {
        this.context = context;
        this.callback = callback;
    }

    protected String fetchAdvertisingId(Void... params) {
        String advertisingId = null;
        try {
            // Blocking call to the Google Play Services API, run on the background thread.
            AdvertisingIdClient.Info idInfo = AdvertisingIdClient.getAdvertisingIdInfo(this.context);
            // A null Info leaves the result null, as does any exception below, and the callback
            // then receives null.
            if (idInfo != null) {
                advertisingId = idInfo.getId();
            }
        } catch (Exception e) {
            AdZoneLogger.sharedLogger().error("FetchIDFATask", "Failed to obtain Advertizing Id for device, " + e.getMessage());
        }
        return advertisingId;
    }

    protected void deliverResult(String advertisingId) {
        // With no callback the result is dropped.
        if (callback != null)
            callback.onReceiveValue(advertisingId);
    }
    @Override
    protected String doInBackground(Void... params) {
        return fetchAdvertisingId(params);
    }


    @Override
    protected void onPostExecute(String advertisingId) {
        deliverResult(advertisingId);
    }
}
