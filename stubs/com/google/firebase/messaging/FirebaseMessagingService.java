// Stand-in for Firebase Cloud Messaging's FirebaseMessagingService (the served firebase-messaging is an
// AndroidX build). A test delivers a push with deliver(context, SomeService.class, message).
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage message) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /** Makes the app's messaging service on context, as the system would, and hands it the message. */
    public static void deliver(Context context, Class<? extends FirebaseMessagingService> serviceClass,
                               RemoteMessage message) throws ReflectiveOperationException {
        FirebaseMessagingService service = serviceClass.getDeclaredConstructor().newInstance();
        service.attachBaseContext(context.getApplicationContext());
        service.onCreate();
        service.onMessageReceived(message);
        service.onDestroy();
    }
}
