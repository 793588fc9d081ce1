// Stand-in for Firebase's FirebaseMessagingService: a plain android.app.Service (not bindable) whose
// onMessageReceived(RemoteMessage) and onNewToken(String) hooks do nothing by default; tests call them directly.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    public void onNewToken(String token) {
    }
}
