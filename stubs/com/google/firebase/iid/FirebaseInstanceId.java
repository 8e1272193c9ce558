// Stand-in for Firebase Instance ID (the served firebase-iid is an AndroidX build): one token per run.
// As the real service does on a new install, the first token it issues is handed to the app's token
// listeners (the manifest's services for com.google.firebase.INSTANCE_ID_EVENT), which are started for it.
package com.google.firebase.iid;

import android.app.ActivityThread;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import java.util.UUID;

public class FirebaseInstanceId {
    static final String INSTANCE_ID_EVENT = "com.google.firebase.INSTANCE_ID_EVENT";
    private static final FirebaseInstanceId instance = new FirebaseInstanceId();
    private final String token = UUID.randomUUID().toString().replace("-", "");
    private boolean issued;

    public static FirebaseInstanceId getInstance() {
        return instance;
    }

    /**
     * Gives a token at once; Firebase's getToken may give null until one is fetched.
     */
    public String getToken() {
        synchronized (this) {
            if (issued) {
                return token;
            }
            issued = true;
        }
        // The real library reads the app from its default FirebaseApp; this one from the process.
        Context app = ActivityThread.currentApplication();
        Intent event = new Intent(INSTANCE_ID_EVENT).setPackage(app.getPackageName());
        for (ResolveInfo listener : app.getPackageManager().queryIntentServices(event, 0)) {
            app.startService(new Intent(event).setClassName(app, listener.serviceInfo.name));
        }
        return token;
    }
}
