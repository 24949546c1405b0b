/*
 * Exposes a Lua module whose single function, init, checks Google Play services on the current
 * activity's application context and, only when they report success, starts
 * RegistrationIntentService. Nothing is returned to Lua directly: the messaging token arrives
 * later as a runtime event dispatched by that service.
 */
package plugin.firebase_messaging;

import android.content.Context;
import android.content.Intent;

import br.com.draderex.tpnlibrary.TPNEnvironment;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.naef.jnlua.JavaFunction;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.ModuleFunction;

public class LuaLoader implements JavaFunction
{
	//--------------------------------------------------------------------------------------------
	//	PRIVATE METHODS
	//--------------------------------------------------------------------------------------------

	private boolean checkPlayServices() {
		GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
		Context c = TPNEnvironment.getActivity().getApplicationContext();

		// Only ConnectionResult.SUCCESS counts, so any other status, such as services missing or
		// needing an update, gives false.
		return apiAvailability.isGooglePlayServicesAvailable(c) == ConnectionResult.SUCCESS;
	}
	
	private int init(LuaState state)
	{
		// Without Play services the service is not started, and Lua then receives no registration
		// event at all.
		startRegistrationIntentService();
		// Returns 0 because init leaves no values on the Lua stack.
		return 0;
	}

	private void startRegistrationIntentService() {
		if (checkPlayServices()) {
			Context c = TPNEnvironment.getActivity().getApplicationContext();
			Intent intent = new Intent(c, RegistrationIntentService.class);
			c.startService(intent);
		}
	}
	
	//--------------------------------------------------------------------------------------------
	//	PUBLIC METHODS
	//--------------------------------------------------------------------------------------------
	
	@Override
	public int invoke(final LuaState state)
	{
		final ModuleFunction functions[] = new ModuleFunction[] {
			new ModuleFunction("init", new JavaFunction() { @Override public int invoke(LuaState state) { return init(state); } } )
		};
		return state.pushModuleTable(functions);
	}
}
