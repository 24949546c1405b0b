package plugin.firebase_performance_monitoring;

import com.google.firebase.perf.FirebasePerformance;
import com.google.firebase.perf.metrics.Trace;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigValue;
import com.naef.jnlua.JavaFunction;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.ModuleFunction;

import java.util.HashMap;
import java.util.Map;

public class LuaLoader implements JavaFunction
{
	/**
	 * Keyed by trace name. Starting a name again replaces the stored trace, so only the newest one
	 * can be stopped.
	 */
	private static Map<String, Trace> performanceTraces = new HashMap<String, Trace>();

	/**
	 * Starts the boot trace, which Lua can later end by passing the same name to stopTrace.
	 */
	public static void initializePerformanceMonitoring()
	{
		FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
		FirebaseRemoteConfigValue rcv = remoteConfig.getValue("DisableFirebasePerformanceMonitoring");
		FirebasePerformance firebasePerformance = FirebasePerformance.getInstance();

		// Set whether or not data collection is enabled.
		boolean disablePerformance = false;
		// A static source means the key has neither a remote nor a default value. Collection then
		// stays enabled.
		if(rcv.getSource() == FirebaseRemoteConfig.VALUE_SOURCE_STATIC)
		{
			// If no value is defined, DON'T disable performance monitoring.
			disablePerformance = false;
		}
		else
		{
			// If the value is defined, disable performance monitoring when it reads as true.
			disablePerformance = rcv.asBoolean();
		}
		firebasePerformance.setPerformanceCollectionEnabled(!disablePerformance);

		// Track the time it takes to boot the app until right before Lua is loaded.
		startNewTrace("boot_until_before_lua_loading");
	}

	private static void startNewTrace(String traceName)
	{
		// Create a new trace and store it in our dictionary to reference it later.
		Trace newTrace = FirebasePerformance.getInstance().newTrace(traceName);
		newTrace.start();
		performanceTraces.put(traceName, newTrace);
	}

	private static int startTrace(LuaState L)
	{
		String traceName = L.checkString(1);
		startNewTrace(traceName);
		return 0;
	}

	/**
	 * Stops the trace stored under the name. The map entry is kept after stopping.
	 */
	private static int stopTrace(LuaState L)
	{
		String traceName = L.checkString(1);
		Trace trace = performanceTraces.get(traceName);
		if (trace != null) {
			trace.stop();
		}
		return 0;
	}

	@Override
	public int invoke(LuaState L)
	{
		final ModuleFunction functions[] = new ModuleFunction[] {
			new ModuleFunction("startTrace", new JavaFunction() { @Override public int invoke(LuaState L) { return startTrace(L); } } ),
			new ModuleFunction("stopTrace", new JavaFunction() { @Override public int invoke(LuaState L) { return stopTrace(L); } } ),
		};
		return L.pushModuleTable(functions);
	}
}
