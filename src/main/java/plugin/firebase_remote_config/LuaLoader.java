/*
 * Wraps Firebase Remote Config as a Lua module. init must run first, because it stores the
 * remoteConfig instance that fetch, activateFetched and the three getters read. setDeveloperMode
 * gets its own instance instead. fetch starts an uncached fetch and reports the outcome to a Lua
 * callback later, and each getter pushes exactly one value, which is nil when the key has no
 * defined value.
 */
package plugin.firebase_remote_config;

import android.support.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigValue;
import com.naef.jnlua.JavaFunction;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.ModuleFunction;

import org.love2d.android.LuaCallback;

public class LuaLoader implements JavaFunction
{
	/**
	 * Null until init runs; every function except setDeveloperMode dereferences it.
	 */
	private FirebaseRemoteConfig remoteConfig;
	
	//--------------------------------------------------------------------------------------------
	//	PRIVATE METHODS
	//--------------------------------------------------------------------------------------------

	private int activateFetched(LuaState state)
	{
		state.pushBoolean(remoteConfig.activateFetched());
		return 1;
	}

	private int fetch(LuaState state)
	{
		// 1st = luaCallback 
		state.setTop(1);
		// setTop(1) just above drops extra arguments and pads a missing one with nil, so slot 1
		// always exists when the callback is read from it.
		LuaCallback luaCallback = LuaCallback.fromLua(state, 1);

		// Setting the cache expiration to 0 so to go to the "fetch" from
		// the servers (i.e. disable the caching functionality)
		remoteConfig
			.fetch(0)
			.addOnCompleteListener(new OnCompleteListener<Void>() {

			@Override
			public void onComplete(@NonNull final Task<Void> task) {

				// Runs when the fetch task completes; the callback gets true on success and false
				// on any failure, with no error text.
				luaCallback.invokeWith(task.isSuccessful());
			}
		});
		// no return values
		return 0;
	}
	
	private int getBoolean(LuaState state)
	{
		// For an undefined key getValueOrPushNil has already pushed nil, so only a defined value
		// is pushed here, and the count is 1 either way.
		FirebaseRemoteConfigValue rcv = getValueOrPushNil(state);
		if (rcv != null)
		{
			state.pushBoolean(rcv.asBoolean());
		}
		return 1;
	}

	private int getNumber(LuaState state)
	{
		FirebaseRemoteConfigValue rcv = getValueOrPushNil(state);
		if (rcv != null)
		{
			state.pushNumber(rcv.asDouble());
		}
		return 1;
	}

	private int getString(LuaState state)
	{
		FirebaseRemoteConfigValue rcv = getValueOrPushNil(state);
		if (rcv != null)
		{
			state.pushString(rcv.asString());
		}
		return 1;
	}

	private FirebaseRemoteConfigValue getValueOrPushNil(LuaState state)
	{
		String keyName = state.checkString(1);
		FirebaseRemoteConfigValue rcv = remoteConfig.getValue(keyName);
		// For example, getString("missing") gets a static-source value here, pushes nil, receives
		// null back and returns 1 with that nil.
		if (rcv.getSource() == FirebaseRemoteConfig.VALUE_SOURCE_STATIC) // meaning "not found / not defined"
		{
			state.pushNil();
			rcv = null;
		}
		return rcv;
	}

	private int init(LuaState state)
	{
		remoteConfig = FirebaseRemoteConfig.getInstance();
		// Both a throttled and a successful last fetch report true; every other status reports
		// false.
		int lastFetchStatus = remoteConfig.getInfo().getLastFetchStatus();
		
		// do we have active fetched results?
		boolean hasActiveFetchedResults = (
				(lastFetchStatus == FirebaseRemoteConfig.LAST_FETCH_STATUS_THROTTLED)
				||
				(lastFetchStatus == FirebaseRemoteConfig.LAST_FETCH_STATUS_SUCCESS)
		);
		
		state.pushBoolean(hasActiveFetchedResults);
		return 1;
	}

	private int setDeveloperMode(LuaState state)
	{
		// Calls getInstance directly, so this works before init; it only ever enables developer
		// mode.
		FirebaseRemoteConfig.getInstance().setConfigSettings(new FirebaseRemoteConfigSettings
				.Builder()
				.setDeveloperModeEnabled(true)
				.build());
		return 0;
	}

	//--------------------------------------------------------------------------------------------
	//	PUBLIC METHODS
	//--------------------------------------------------------------------------------------------
	
	@Override
	public int invoke(final LuaState state)
	{
		// Each key is the name Lua calls, forwarding to the private method of the same name, so
		// renaming a key changes the Lua API.
		final ModuleFunction functions[] = new ModuleFunction[] {
				new ModuleFunction("init", new JavaFunction() { @Override public int invoke(LuaState state) { return init(state); } } ),
				new ModuleFunction("setDeveloperMode", new JavaFunction() { @Override public int invoke(LuaState state) { return setDeveloperMode(state); } } ),
				new ModuleFunction("fetch", new JavaFunction() { @Override public int invoke(LuaState state) { return fetch(state); } } ),
				new ModuleFunction("activateFetched", new JavaFunction() { @Override public int invoke(LuaState state) { return activateFetched(state); } } ),
				new ModuleFunction("getBoolean", new JavaFunction() { @Override public int invoke(LuaState state) { return getBoolean(state); } } ),
				new ModuleFunction("getNumber", new JavaFunction() { @Override public int invoke(LuaState state) { return getNumber(state); } } ),
				new ModuleFunction("getString", new JavaFunction() { @Override public int invoke(LuaState state) { return getString(state); } } ),
		};
		return state.pushModuleTable(functions);
	}
}
