/*
 * Plays the game engine's part for the Lua plugins: registers a Java function as the runtime
 * listener, gets each plugin's module table from its LuaLoader as require would, and calls module
 * functions with plain arguments and printer callbacks. Every call idles the main looper
 * afterwards, so callbacks and runtime events posted there print right after the call that caused
 * them. The remote config plugin's values come from a file written beforehand, and a Play services
 * package is installed before the messaging plugin is initialized and its registration service
 * run.
 */
package plugin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.os.Looper;

import br.com.draderex.tpnlibrary.TPNEnvironment;

import com.google.firebase.FirebaseApp;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.naef.jnlua.JavaFunction;
import com.naef.jnlua.LuaState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.love2d.android.LuaCallback;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * The engine's part: loads each plugin as a game script's require does, calls every module
 * function as a script would, and prints what the callbacks and the runtime listener receive.
 * Run: mvn -B test -Dtest=LuaPluginsExample
 */
@RunWith(RobolectricTestRunner.class)
public class LuaPluginsExample {

    /** A Lua function that prints its arguments */
    private static JavaFunction printer(final String name) {
        // Lua stack indexes start at 1 and getTop is the argument count, so this walks every
        // argument in order; Lua strings arrive as byte arrays and are decoded as UTF-8 for
        // printing.
        return L -> {
            List<Object> args = new ArrayList<>();
            for (int i = 1; i <= L.getTop(); i++) {
                Object arg = L.get(i);
                args.add(arg instanceof byte[] ? new String((byte[]) arg, StandardCharsets.UTF_8) : arg);
            }
            System.out.println("lua: " + name + args);
            // Returns no results to Lua.
            return 0;
        };
    }

    @SuppressWarnings("unchecked")
    private static Map<String, JavaFunction> require(JavaFunction loader) {
        // A loader returns the module as its first result, as require does; the cast takes the
        // module as a map from function names to JavaFunctions.
        return (Map<String, JavaFunction>) LuaState.call(loader)[0];
    }

    private static void call(Map<String, JavaFunction> module, String function, Object... args) {
        // Prints the function's results, then idles the main looper so anything the function
        // posted there runs before the next call.
        System.out.println("lua: " + function + " -> " + Arrays.toString(LuaState.call(module.get(function), args)));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void run() throws Exception {
        ShadowLog.stream = System.out;
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Mirrors the launcher's onCreate: Firebase is initialized and the Activity set in
        // TPNEnvironment before any plugin is loaded.
        FirebaseApp.initializeApp(activity);
        TPNEnvironment.setActivity(activity);
        // setRuntimeListener takes a LuaCallback made from a value on a Lua stack, so the printer
        // is passed as the first argument of a one-off call and wrapped from index 1 there.
        LuaState.call(L -> {
            TPNEnvironment.setRuntimeListener(LuaCallback.fromLua(L, 1));
            return 0;
        }, printer("runtime listener"));
        // The remote config plugin's values are read from this file in the files dir, so it is
        // written before fetch runs.
        Files.write(new File(activity.getFilesDir(), FirebaseRemoteConfig.SERVER_FILE).toPath(),
                "greeting=hello\nlevel=3\nhard=true\n".getBytes(StandardCharsets.UTF_8));

        Map<String, JavaFunction> config = require(new plugin.firebase_remote_config.LuaLoader());
        call(config, "setDeveloperMode");
        call(config, "init");
        call(config, "fetch", printer("fetch callback"));
        call(config, "activateFetched");
        call(config, "getString", "greeting");
        call(config, "getNumber", "level");
        call(config, "getBoolean", "hard");
        // A key that is not in the file shows what getString returns for an undefined value.
        call(config, "getString", "undefined");

        // Started before the module is loaded, as the launcher does, so the boot trace already
        // runs when stopTrace ends it.
        plugin.firebase_performance_monitoring.LuaLoader.initializePerformanceMonitoring();
        Map<String, JavaFunction> performance = require(new plugin.firebase_performance_monitoring.LuaLoader());
        call(performance, "stopTrace", "boot_until_before_lua_loading");
        call(performance, "startTrace", "level1");
        call(performance, "stopTrace", "level1");

        Map<String, JavaFunction> storage = require(new plugin.firebase_storage.LuaLoader());
        call(storage, "init");
        // Saves, loads, deletes and loads the same path, so the second load shows the result for
        // an entry that no longer exists.
        call(storage, "save", "saves/slot1", "saved game", printer("save callback"));
        call(storage, "load", "saves/slot1", printer("load callback"));
        call(storage, "delete", "saves/slot1", printer("delete callback"));
        call(storage, "load", "saves/slot1", printer("load callback"));

        // Gives the shadow package manager a package under the Play services name before the
        // messaging plugin is initialized.
        PackageInfo playServices = new PackageInfo();
        playServices.packageName = "com.google.android.gms";
        shadowOf(activity.getPackageManager()).installPackage(playServices);
        Map<String, JavaFunction> messaging = require(new plugin.firebase_messaging.LuaLoader());
        call(messaging, "init");
        // Robolectric records the service that init starts instead of running it, so its Intent is
        // taken from the started services and handleIntent is called directly.
        Robolectric.buildIntentService(plugin.firebase_messaging.RegistrationIntentService.class,
                shadowOf(activity.getApplication()).getNextStartedService()).create().handleIntent();
        // Lets callbacks that the service posted reach the printers.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
