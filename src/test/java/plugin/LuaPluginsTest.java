/*
 * Drives the Firebase remote config, storage, performance monitoring and messaging plugins under
 * Robolectric, the way a game script would: each module is loaded through its LuaLoader and its
 * functions are called by name. Every Lua callback the tests pass is the shared recording
 * callback. Its calls list holds one argument list per invocation, in the order they happen, and
 * the assertions index into it by that order. After each call that takes a callback, the tests
 * call idle() to run the main looper's queued tasks before checking calls.
 */
package plugin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;

import br.com.draderex.tpnlibrary.TPNEnvironment;

import com.google.firebase.FirebaseApp;
import com.google.firebase.perf.FirebasePerformance;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.naef.jnlua.JavaFunction;
import com.naef.jnlua.LuaState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.love2d.android.LuaCallback;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The Lua plugins as a game script uses them: the engine loads each module and calls its
 * functions with their arguments and Lua callbacks.
 */
@RunWith(RobolectricTestRunner.class)
public class LuaPluginsTest {
    private Application app;
    private final List<List<Object>> calls = new ArrayList<>();

    /** A Lua function that records each call's arguments */
    private final JavaFunction callback = L -> {
        List<Object> args = new ArrayList<>();
        // Copies Lua stack slots 1 through getTop(), which are all the arguments, into one list
        // per call. It returns 0, so nothing is pushed back to Lua.
        for (int i = 1; i <= L.getTop(); i++) {
            args.add(L.get(i));
        }
        calls.add(args);
        return 0;
    };

    @Before
    public void startApp() {
        // Initializes Firebase with a fresh Robolectric application before each test, because
        // FirebaseApp.getInstance() throws until initializeApp has run.
        app = RuntimeEnvironment.getApplication();
        FirebaseApp.initializeApp(app);
    }

    @SuppressWarnings("unchecked")
    private static Map<String, JavaFunction> require(JavaFunction loader) {
        // Calling a loader acts as Lua's require. Its first result is the module table, cast here
        // to a map from function name to JavaFunction.
        return (Map<String, JavaFunction>) LuaState.call(loader)[0];
    }

    private static Object call(Map<String, JavaFunction> module, String name, Object... args) {
        Object[] results = LuaState.call(module.get(name), args);
        // Keeps only the first result, or null when there is none. So a nil result and no result
        // both read as null, and the undefined-key test calls LuaState.call directly to tell them
        // apart.
        return results.length > 0 ? results[0] : null;
    }

    private static void idle() {
        // Runs the tasks queued on Robolectric's main looper, so callbacks posted there reach
        // calls before the asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void remoteConfigServerHolds(String values) throws IOException {
        // Writes the server's values, one key=value per line, to the file named by
        // FirebaseRemoteConfig.SERVER_FILE in the app's files directory.
        try (FileWriter out = new FileWriter(new File(app.getFilesDir(), FirebaseRemoteConfig.SERVER_FILE))) {
            out.write(values);
        }
    }

    private Map<String, JavaFunction> fetchedRemoteConfig() {
        // Runs init, fetch and activateFetched in that order. It idles between fetch and
        // activation, and the fetch callback's result lands in calls.
        Map<String, JavaFunction> config = require(new plugin.firebase_remote_config.LuaLoader());
        call(config, "init");
        call(config, "fetch", callback);
        idle();
        call(config, "activateFetched");
        return config;
    }

    @Test
    public void remoteConfigFetchesActivatesAndReads() throws IOException {
        remoteConfigServerHolds("greeting=hello\nlevel=3\nhard=true\n");
        Map<String, JavaFunction> config = require(new plugin.firebase_remote_config.LuaLoader());
        call(config, "setDeveloperMode");
        // init returns false before anything was fetched. After a fetch and activation, a
        // restarted module's init returns true.
        assertEquals(false, call(config, "init"));
        call(config, "fetch", callback);
        idle();
        // The fetch callback got a single argument, true, because the server file exists.
        assertEquals(List.of(List.of(true)), calls);
        assertEquals(true, call(config, "activateFetched"));
        // A second activation returns false because the fetched values are already active.
        assertEquals(false, call(config, "activateFetched"));

        assertEquals("hello", call(config, "getString", "greeting"));
        // Numbers come back as Lua numbers, so the stored 3 reads as the double 3.0.
        assertEquals(3.0, call(config, "getNumber", "level"));
        assertEquals(true, call(config, "getBoolean", "hard"));
        // a restart keeps the fetch and the active values
        Map<String, JavaFunction> restarted = require(new plugin.firebase_remote_config.LuaLoader());
        assertEquals(true, call(restarted, "init"));
        assertEquals("hello", call(restarted, "getString", "greeting"));
    }

    @Test
    public void remoteConfigWithoutTheServerFailsAndUndefinedKeysAreNil() {
        Map<String, JavaFunction> config = fetchedRemoteConfig();
        // With no server file, the fetch callback gets false.
        assertEquals(List.of(List.of(false)), calls);
        assertEquals(false, call(config, "init"));
        assertEquals(false, call(config, "activateFetched"));
        // getString yields exactly one nil result rather than none, which is why this checks the
        // whole result array.
        assertArrayEquals(new Object[] {null}, LuaState.call(config.get("getString"), "greeting"));
        assertNull(call(config, "getNumber", "level"));
        assertNull(call(config, "getBoolean", "hard"));
    }

    @Test
    public void storageSavesLoadsAndDeletes() {
        Map<String, JavaFunction> storage = require(new plugin.firebase_storage.LuaLoader());
        byte[] bytes = "saved game".getBytes(StandardCharsets.UTF_8);
        call(storage, "init");
        call(storage, "save", "saves/slot1", bytes, callback);
        idle();
        call(storage, "load", "saves/slot1", callback);
        idle();
        call(storage, "delete", "saves/slot1", callback);
        idle();
        call(storage, "load", "saves/slot1", callback);
        // The second load and delete both complete on the single idle below. Both fail the same
        // way, so they fill entries 3 and 4 alike.
        call(storage, "delete", "saves/slot1", callback);
        idle();

        // calls holds one list per callback: save, load, delete, then the load and delete of the
        // removed path.
        assertEquals(List.of(true), calls.get(0));
        assertEquals(true, calls.get(1).get(0));
        // A successful load passes true and the saved bytes as a byte array.
        assertArrayEquals(bytes, (byte[]) calls.get(1).get(1));
        assertEquals(List.of(true), calls.get(2));
        // A missing object fails with false and a message naming the path, for load and delete
        // alike.
        assertEquals(List.of(false, "Object does not exist at location: saves/slot1"), calls.get(3));
        assertEquals(List.of(false, "Object does not exist at location: saves/slot1"), calls.get(4));
    }

    @Test
    public void performanceTracesAreMeasured() {
        ShadowLog.clear();
        // initializePerformanceMonitoring starts the boot trace, which the first stopTrace ends.
        plugin.firebase_performance_monitoring.LuaLoader.initializePerformanceMonitoring();
        Map<String, JavaFunction> performance = require(new plugin.firebase_performance_monitoring.LuaLoader());
        call(performance, "stopTrace", "boot_until_before_lua_loading");
        call(performance, "startTrace", "level1");
        call(performance, "stopTrace", "level1");
        // Stopping a trace that never started adds no log line, as the expected list shows.
        call(performance, "stopTrace", "never_started");

        assertTrue(FirebasePerformance.getInstance().isPerformanceCollectionEnabled());
        List<String> logs = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FirebasePerformance")) {
            // Durations differ per run, so each millisecond count is masked to "N ms" before
            // comparing.
            logs.add(item.msg.replaceAll("\\d+ ms", "N ms"));
        }
        assertEquals(List.of("Trace boot_until_before_lua_loading started", "Trace boot_until_before_lua_loading: N ms",
                "Trace level1 started", "Trace level1: N ms"), logs);
    }

    @Test
    public void remoteConfigKeyDisablesPerformanceCollection() throws IOException {
        remoteConfigServerHolds("DisableFirebasePerformanceMonitoring=true\n");
        // The key is fetched and activated before initializePerformanceMonitoring, which then
        // leaves collection off and logs no boot trace.
        fetchedRemoteConfig();
        ShadowLog.clear();
        plugin.firebase_performance_monitoring.LuaLoader.initializePerformanceMonitoring();
        assertFalse(FirebasePerformance.getInstance().isPerformanceCollectionEnabled());
        assertTrue(ShadowLog.getLogsForTag("FirebasePerformance").isEmpty());
    }

    /** The engine sets the Lua side's runtime listener: the function it is given */
    private Map<String, JavaFunction> messagingWithRuntimeListener() {
        TPNEnvironment.setActivity(Robolectric.buildActivity(Activity.class).setup().get());
        // Runs a Java function with callback as its first Lua argument, so LuaCallback.fromLua
        // wraps it as the runtime listener. Events the plugin dispatches then arrive in calls.
        LuaState.call(L -> {
            TPNEnvironment.setRuntimeListener(LuaCallback.fromLua(L, 1));
            return 0;
        }, callback);
        return require(new plugin.firebase_messaging.LuaLoader());
    }

    @Test
    public void messagingRegistrationReachesLua() {
        PackageInfo playServices = new PackageInfo();
        playServices.packageName = "com.google.android.gms";
        // Installing this package makes GoogleApiAvailability report SUCCESS, which the test
        // without it shows is needed for init to start the registration service.
        shadowOf(app.getPackageManager()).installPackage(playServices);
        Map<String, JavaFunction> messaging = messagingWithRuntimeListener();
        call(messaging, "init");

        // Robolectric records started services without running them, so the test runs
        // RegistrationIntentService with the recorded intent itself.
        Intent intent = shadowOf(app).getNextStartedService();
        Robolectric.buildIntentService(plugin.firebase_messaging.RegistrationIntentService.class, intent).create().handleIntent();
        idle();
        Map<?, ?> event = (Map<?, ?>) calls.get(0).get(0);
        assertEquals("notification", event.get("name"));
        assertEquals("firebaseRegistration", event.get("type"));
        // The event's token field holds the token from FirebaseInstanceId.
        assertEquals(com.google.firebase.iid.FirebaseInstanceId.getInstance().getToken(), event.get("token"));
    }

    @Test
    public void messagingWithoutPlayServicesDispatchesNothing() {
        call(messagingWithRuntimeListener(), "init");
        // Without the Play services package, no registration service starts and the listener
        // receives no event.
        assertNull(shadowOf(app).getNextStartedService());
        idle();
        assertTrue(calls.isEmpty());
    }
}
