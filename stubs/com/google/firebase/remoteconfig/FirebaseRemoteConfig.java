// Stand-in for Firebase Remote Config (its server can't be had here): the server's values are the
// local file remote_config.properties in the app's files dir; fetched and activated values and the
// last fetch status are kept in the app's preferences, so they survive a restart.
package com.google.firebase.remoteconfig;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.FirebaseApp;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.Properties;

public class FirebaseRemoteConfig {
    public static final int VALUE_SOURCE_STATIC = 0;
    public static final int VALUE_SOURCE_REMOTE = 2;
    public static final int LAST_FETCH_STATUS_SUCCESS = -1;
    public static final int LAST_FETCH_STATUS_NO_FETCH_YET = 0;
    public static final int LAST_FETCH_STATUS_FAILURE = 1;
    public static final int LAST_FETCH_STATUS_THROTTLED = 2;

    /** The remote-config server's stand-in, in the app's files dir */
    public static final String SERVER_FILE = "remote_config.properties";
    private static final String TAG = "FirebaseRemoteConfig";
    private static final String STATUS = "lastFetchStatus";
    private static final String DEVELOPER_MODE = "developerMode";

    private final Context context;

    private FirebaseRemoteConfig(Context context) {
        this.context = context;
    }

    public static FirebaseRemoteConfig getInstance() {
        return new FirebaseRemoteConfig(FirebaseApp.getInstance().getApplicationContext());
    }

    private SharedPreferences preferences(String name) {
        return context.getSharedPreferences("firebase_remote_config_" + name, Context.MODE_PRIVATE);
    }

    /**
     * Reads the server's values; they become active with activateFetched.
     */
    public Task<Void> fetch(long cacheExpirationSeconds) {
        TaskCompletionSource<Void> source = new TaskCompletionSource<Void>();
        Properties values = new Properties();
        try (InputStream in = new FileInputStream(new File(context.getFilesDir(), SERVER_FILE))) {
            values.load(in);
        } catch (IOException e) {
            preferences("info").edit().putInt(STATUS, LAST_FETCH_STATUS_FAILURE).apply();
            source.setException(e);
            return source.getTask();
        }
        SharedPreferences.Editor fetched = preferences("fetched").edit().clear();
        for (String key : values.stringPropertyNames()) {
            fetched.putString(key, values.getProperty(key));
        }
        fetched.apply();
        preferences("info").edit().putInt(STATUS, LAST_FETCH_STATUS_SUCCESS).apply();
        if (preferences("info").getBoolean(DEVELOPER_MODE, false)) {
            Log.d(TAG, "Fetched " + values);
        }
        source.setResult(null);
        return source.getTask();
    }

    /**
     * Makes the fetched values active; false when nothing was fetched since the last activation.
     */
    public boolean activateFetched() {
        Map<String, ?> fetched = preferences("fetched").getAll();
        if (fetched.isEmpty()) {
            return false;
        }
        SharedPreferences.Editor active = preferences("active").edit().clear();
        for (Map.Entry<String, ?> entry : fetched.entrySet()) {
            active.putString(entry.getKey(), (String) entry.getValue());
        }
        active.apply();
        preferences("fetched").edit().clear().apply();
        return true;
    }

    public FirebaseRemoteConfigValue getValue(String key) {
        String value = preferences("active").getString(key, null);
        return value == null
                ? new FirebaseRemoteConfigValue("", VALUE_SOURCE_STATIC)
                : new FirebaseRemoteConfigValue(value, VALUE_SOURCE_REMOTE);
    }

    public FirebaseRemoteConfigInfo getInfo() {
        return new FirebaseRemoteConfigInfo(preferences("info").getInt(STATUS, LAST_FETCH_STATUS_NO_FETCH_YET));
    }

    /**
     * Developer mode logs what each fetch brings.
     */
    public void setConfigSettings(FirebaseRemoteConfigSettings settings) {
        preferences("info").edit().putBoolean(DEVELOPER_MODE, settings.isDeveloperModeEnabled()).apply();
    }
}
