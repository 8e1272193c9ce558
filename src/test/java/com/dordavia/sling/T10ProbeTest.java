package com.dordavia.sling;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.dordavia.sling.service.SlingGcmListenerService;
import com.dordavia.sling.service.SlingInstanceIDListenerService;
import com.google.android.gms.gcm.GcmNetworkManager;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.HashMap;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class T10ProbeTest {
    @Test
    public void probe() throws Exception {
        ShadowLog.stream = System.out;
        Context ctx = RuntimeEnvironment.getApplication();
        Map<String, String> data = new HashMap<>();
        data.put("deeplink", "x");
        FirebaseMessagingService.deliver(ctx, SlingGcmListenerService.class,
                new RemoteMessage("123", data, new RemoteMessage.Notification("Hello title", "Body", null)));
        NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification n : shadowOf(nm).getAllNotifications()) {
            System.out.println("NOTIF " + n.extras.getCharSequence(Notification.EXTRA_TITLE));
        }
        data = new HashMap<>();
        data.put("message", "{\"notificationType\":\"BOT_SESSION\",\"payload\":{\"key\":\"k\",\"value\":\"{\\\"title\\\":\\\"Bot T\\\",\\\"message\\\":\\\"m\\\"}\"}}");
        FirebaseMessagingService.deliver(ctx, SlingGcmListenerService.class, new RemoteMessage("123", data, null));
        Thread.sleep(1000);
        for (Notification n : shadowOf(nm).getAllNotifications()) {
            System.out.println("NOTIF " + n.extras.getCharSequence(Notification.EXTRA_TITLE));
        }
        data = new HashMap<>();
        data.put("message", "{\"notificationType\":\"NOPE\"}");
        FirebaseMessagingService.deliver(ctx, SlingGcmListenerService.class, new RemoteMessage("123", data, null));
        data = new HashMap<>();
        data.put("origin", "helpshift");
        data.put("alert", "agent says hi");
        FirebaseMessagingService.deliver(ctx, SlingGcmListenerService.class, new RemoteMessage("123", data, null));
        SlingInstanceIDListenerService s = new SlingInstanceIDListenerService();
        s.onTokenRefresh();
        System.out.println("TASK " + GcmNetworkManager.getInstance(ctx).getTask("TASK_DAILY_NETWORK_JOB"));
        GcmNetworkManager.getInstance(ctx).runTask("TASK_DAILY_NETWORK_JOB");
        ctx.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        for (int i = 0; i < 30; i++) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(100); }
        System.out.println("PROBE DONE");
    }
}
