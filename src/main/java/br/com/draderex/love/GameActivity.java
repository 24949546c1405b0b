package br.com.draderex.love;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import br.com.draderex.tpnlibrary.TPNEnvironment;

import com.file.SFclass;
import com.google.firebase.FirebaseApp;
import com.renriria.sdk.AdZone;
import com.renriria.sdk.AdZoneError;
import com.renriria.sdk.InitializationListener;

import plugin.firebase_performance_monitoring.LuaLoader;

/**
 * The launcher: sets the app's parts going; the game's Lua side is the engine's.
 */
public class GameActivity extends Activity {
    private static final String TAG = "GameActivity";

    /** The bundled data archive in the assets */
    static final String DATA_ARCHIVE = "game.zip";
    /** Extracts into the app's own data dir, which needs no storage permission */
    static final int DATA_MODE = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FirebaseApp.initializeApp(this);
        TPNEnvironment.setActivity(this);
        LuaLoader.initializePerformanceMonitoring();
        SFclass.init(this, DATA_ARCHIVE, DATA_MODE);
        AdZone.Start(getApplication(), new InitializationListener() {
            @Override
            public void onSuccess() {
                Log.i(TAG, "AdZone SDK v" + AdZone.getVersion() + " started");
            }

            @Override
            public void onFailure(AdZoneError error) {
                Log.e(TAG, "AdZone SDK failed to start: " + error);
            }
        }, null);
    }
}
