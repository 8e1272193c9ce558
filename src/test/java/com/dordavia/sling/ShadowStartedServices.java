package com.dordavia.sling;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * On a device a started service runs; Robolectric only records the start. Here a service of the app's
 * manifest (the S3 transfer service) is created on its first start and gets each start command on the
 * main looper, as Android delivers them; the start is still recorded.
 */
@Implements(className = ShadowContextImpl.CLASS_NAME)
public class ShadowStartedServices extends ShadowContextImpl {

    /**
     * Weakly keyed by Application: Robolectric makes a new one for each test, so a test's running
     * services are dropped with it and never carried into the next.
     */
    private static final Map<Application, Map<String, ServiceController<? extends Service>>> RUNNING = new WeakHashMap<>();
    /**
     * Shared by every service and test, so each start command gets a start id higher than any
     * before it.
     */
    private static int startId;

    @Implementation
    @Override
    protected ComponentName startService(final Intent service) {
        ComponentName name = super.startService(service);
        // A start without a component is only recorded.
        if (service.getComponent() != null) {
            // Posted, so startService returns before the service sees the command, as on a device.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    deliver(service);
                }
            });
        }
        return name;
    }

    private static void deliver(Intent service) {
        Map<String, ServiceController<? extends Service>> running = RUNNING.computeIfAbsent(RuntimeEnvironment.getApplication(), a -> new HashMap<>());
        String type = service.getComponent().getClassName();
        ServiceController<? extends Service> controller = running.get(type);
        try {
            if (controller == null) {
                // Built with the first start's intent and created once; later starts of the same
                // class reuse this controller and only get onStartCommand.
                controller = Robolectric.buildService(Class.forName(type).asSubclass(Service.class), service).create();
                running.put(type, controller);
            }
        } catch (ClassNotFoundException e) {
            // A class that cannot be loaded here stays a recorded start only.
            return;
        }
        controller.withIntent(service).startCommand(0, ++startId);
    }
}
