// Stand-in for Firebase Instance ID's FirebaseInstanceIdService (the served firebase-iid is an AndroidX
// build without it): the base of the app's token listener.
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {

    public void onTokenRefresh() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
