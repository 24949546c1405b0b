// Stand-in for Firebase Cloud Messaging: an incoming message.
package com.google.firebase.messaging;

public class RemoteMessage {
}
