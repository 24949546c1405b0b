/*
 * Runs on the IntentService worker thread to read the Firebase instance ID token. When a token
 * exists, it sends the token through TPNEnvironment as a "notification" runtime event of type
 * firebaseRegistration. Each start request from the messaging loader performs one such lookup.
 */
package plugin.firebase_messaging;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import br.com.draderex.tpnlibrary.RuntimeEvent;
import br.com.draderex.tpnlibrary.TPNEnvironment;

import com.google.firebase.iid.FirebaseInstanceId;

public class RegistrationIntentService extends IntentService {

	private static final String TAG = "FirebaseRegIntentServ";

	public RegistrationIntentService() {
		// IntentService needs a name for its worker thread, and TAG is reused for it.
		super(TAG);
	}

	private FirebaseInstanceId getInstanceId() {
		return FirebaseInstanceId.getInstance();
	}

	private void sendRegistrationToken(String token) {
		Log.i(TAG, "Firebase Registration Token " + (token != null ? "received" : "missing"));
		// dispath registration
		if (token != null) {
			RuntimeEvent runtimeEvent = new RuntimeEvent("notification");
			runtimeEvent.put("type", "firebaseRegistration");
			runtimeEvent.put("token", token);
			TPNEnvironment.dispatchRuntimeEvent(runtimeEvent);
		}
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		try {
			sendRegistrationToken(getInstanceId().getToken());
		} catch (Exception e) {
			// Any exception from the lookup or the dispatch is only logged at debug level, so Lua
			// gets no event on failure.
			Log.d(TAG, "Failed to complete token refresh", e);
		}
	}
}
