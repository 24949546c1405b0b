/*
 * Subclasses FirebaseMessagingService with an empty onMessageReceived, so a received RemoteMessage
 * produces no event, log entry or stored state.
 */
package plugin.firebase_messaging;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

/**
 * Incoming messages are intentionally not handled here.
 */
public class MessageListenerService extends FirebaseMessagingService {

    private static final String TAG = "MyGcmListenerService";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
    }
}
