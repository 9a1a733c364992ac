/* Stand-in for Firebase's FirebaseMessagingService (stubs/): a Service that turns the Intent Android
 * delivers into callbacks:
 *   action ACTION_NEW_TOKEN ("com.google.firebase.messaging.NEW_TOKEN"), extra "token"
 *     -> onNewToken(token);
 *   action ACTION_MESSAGING_EVENT ("com.google.firebase.MESSAGING_EVENT"), extras as RemoteMessage
 *     reads them -> onMessageReceived(message).
 * Each delivery stops the service again (stopSelf(startId)). */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public static final String ACTION_NEW_TOKEN = "com.google.firebase.messaging.NEW_TOKEN";
    public static final String ACTION_MESSAGING_EVENT = "com.google.firebase.MESSAGING_EVENT";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            if (ACTION_NEW_TOKEN.equals(intent.getAction())) {
                onNewToken(intent.getStringExtra("token"));
            } else if (ACTION_MESSAGING_EVENT.equals(intent.getAction())) {
                onMessageReceived(new RemoteMessage(intent.getExtras()));
            }
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onNewToken(String token) {
    }

    public void onMessageReceived(RemoteMessage message) {
    }
}
