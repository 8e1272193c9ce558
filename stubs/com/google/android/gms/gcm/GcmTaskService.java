// Stand-in for GCM Network Manager's GcmTaskService (play-services-gcm is not served): the base of the
// app's task services; GcmNetworkManager.runTask makes one and runs a recorded task in it.
package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

public abstract class GcmTaskService extends Service {
    public abstract int onRunTask(TaskParams params);

    @Override
    public IBinder onBind(Intent intent) {
        // Binding yields no binder here, unlike GcmTaskService.
        return null;
    }

    void attach(Context context) {
        attachBaseContext(context);
    }
}
