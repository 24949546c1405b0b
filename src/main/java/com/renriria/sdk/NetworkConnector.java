/*
 * Fetches a URL body on AsyncTask's thread pool and reports the outcome to a ResponseCallback.
 * getNetworkResponse checks its inputs and starts a ResponseTask. doInBackground sends a POST with
 * the SDK user agent, reads the whole body as text, and records in responseOk whether a body was
 * read. deliverResult then turns cancellation, a null body or a read body into a single onResult
 * call. Once a callback exists, each failure ends in onResult(false, null).
 */
package com.renriria.sdk;

import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.InterruptedIOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

public class NetworkConnector {

    private NetworkConnector() { }

    /**
     * The body is null whenever success is false.
     */
    interface ResponseCallback {
        void onResult(boolean success, String response);
    }

    /**
     * Factory method - the connector cannot be instantiated directly.
     * If there is an exception getting the response, result will be negative with a null returned
     * string.
     *
     * @param url      URI to fetch
     * @param callback callback function to call on success or failure
     * @return a ResponseTask to get a network response
     */
    public static ResponseTask getNetworkResponse(@Nullable String url,
                                                  @NonNull ResponseCallback callback) {
        // A null callback returns null and reports nothing. A null url reports failure
        // synchronously before returning null.
        if(callback == null) {
            return null;
        }
        if(url == null) {
            AdZoneLogger.sharedLogger().warning("NetworkConnector", "Failed to obtain network resposne from empty URL ");
            callback.onResult(false, null);
            return null;
        }
        ResponseTask responseTask = new ResponseTask(callback);
        try {
            // The shared thread pool lets several requests run in parallel instead of queueing on
            // the serial default executor. If starting the task throws, failure is reported here
            // and null is returned.
            responseTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
            return responseTask;
        } catch (Exception e) {
            callback.onResult(false, null);
        }
        return null;
    }

    static class ResponseTask extends AsyncTask<String, Void, String> {

        @NonNull
        private final ResponseCallback callback;

        /**
         * Written in doInBackground and read in deliverResult, which AsyncTask runs afterwards.
         */
        private boolean responseOk = false;

        @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
        ResponseTask(@NonNull ResponseCallback callback) {
            this.callback = callback;
        }

        @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
        String readStream(InputStream stream) throws IOException {
            if (stream == null) {
                return null;
            }
            BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
            StringBuilder response = new StringBuilder();
            String inputStr, NEWLINE = "\n";
            while ((inputStr = reader.readLine()) != null) {
                response.append(inputStr);
                response.append(NEWLINE);
            }
            return response.toString();
        }

        @Override
        protected String doInBackground(String... params) {
            // Only the first parameter is used; a null or empty array goes straight to returning
            // null.
            if (params != null && params.length != 0 && params[0] != null) {
                String uri = params[0];
                InputStream stream = null;
                HttpURLConnection urlConnection = null;
                try {
                    AdZoneLogger.sharedLogger().debug("NetworkConnector", "Request url .." + uri);
                    urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(
                            new URL(uri).openConnection());
                    urlConnection.setDoOutput(true);
                    urlConnection.setDoInput(true);
                    urlConnection.setRequestMethod("POST");
                    urlConnection.setRequestProperty("User-Agent", AdZone.getUserAgent());
                    urlConnection.setConnectTimeout(3000);// 3 second connect timeout
                    // HttpURLConnection throws here for HTTP error statuses; that reaches the
                    // generic catch, and the task returns null.
                    stream = new BufferedInputStream(urlConnection.getInputStream());

                    // Only checks for a non-null connection, so any stream obtained counts as a
                    // good response.
                    if (isConnected(urlConnection)) {
                        responseOk = true;
                        return readStream(stream);
                    }
                } catch (InterruptedIOException e) {
                    responseOk = false;
                    if(isCancelled()) {
                        AdZoneLogger.sharedLogger().debug("NetworkConnector", "URL connection has been interruped as network request has been cancelled");
                    }
                    else {
                        AdZoneLogger.sharedLogger().debug("NetworkConnector", AdZoneError.E_30603.toString() + " URL connection has been interruped " +
                                e.getMessage());
                    }
                } catch (Exception e) {
                    responseOk = false;
                    AdZoneLogger.sharedLogger().error("NetworkConnector", "Internal error." + e);
                } finally {
                    if (stream != null) {
                        try {
                            stream.close();
                        } catch (IOException e) {
                            // No-op
                        }
                    }
                    if (urlConnection != null) {
                        urlConnection.disconnect();
                    }
                }
            } else {
                AdZoneLogger.sharedLogger().warning("NetworkConnector", "Failed to execute empty url.");
            }
            return null; // on failure or when not connected
        }

        @Override
        protected void onCancelled() {
            AdZoneLogger.sharedLogger().debug("NetworkConnector", "Network task cancelled.");
            callback.onResult(false, null);
        }

        @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
        boolean isConnected(URLConnection connection) {
            return connection != null;
        }

        @Override
        protected void onPostExecute(String response) {
            deliverResult(response);
        }

        /**
         * AsyncTask calls onCancelled instead of onPostExecute for a cancelled task, so the
         * isCancelled branch matters when deliverResult is called directly.
         */
        protected void deliverResult(String response) {
            // Check if the task was cancelled, call onCancelled explicitly
            if (isCancelled()) {
                onCancelled();
            } else if (response == null) {
                callback.onResult(false, null);
            } else {
                callback.onResult(responseOk, response);
            }
        }
    }

}
