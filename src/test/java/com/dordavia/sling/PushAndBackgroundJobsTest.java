/*
 * Hands push messages, a scheduled task and connectivity broadcasts to the app the way the system
 * would, and checks the notifications, stored plans, log rows and bus events that follow.
 * Notifications are found by title among those the Robolectric notification manager recorded, and
 * their tap intents are read back from the pending intents. Only the job and connectivity tests
 * start the server and log in; tearDown stops the server after each test.
 */
package com.dordavia.sling;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.core.framework.events.EventBus;
import com.core.framework.events.EventListener;
import com.dordavia.sling.database.ConnectivityLogManager;
import com.dordavia.sling.database.PlanStore;
import com.dordavia.sling.model.ConnectivityLog;
import com.dordavia.sling.service.SlingGcmListenerService;
import com.dordavia.sling.ui.ScrBotChatConversation;
import com.dordavia.sling.ui.ScrSplash;
import com.google.android.gms.gcm.GcmNetworkManager;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Push messages, scheduled tasks and broadcasts, run as the host runs them. */
@RunWith(RobolectricTestRunner.class)
public class PushAndBackgroundJobsTest {

    /**
     * The Robolectric application of the current test, used for delivery, system services and
     * broadcasts.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        AppTestSupport.stopServer();
    }

    /**
     * Returns the first posted notification with this title, or null if none; String.valueOf turns
     * a missing title into the text null, so equals cannot throw.
     */
    private Notification shown(String title) {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification n : shadowOf(manager).getAllNotifications()) {
            if (title.equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)))) {
                return n;
            }
        }
        return null;
    }

    @Test
    public void pushMessagesShowTheirNotificationWhoseTapOpensItsScreenWithTheData() throws Exception {
        Map<String, String> data = new HashMap<>();
        data.put("title", "Weekend offer");
        // The first message has a notification part and data; its title is expected as an extra on
        // the tap intent, which opens the splash screen.
        FirebaseMessagingService.deliver(app, SlingGcmListenerService.class,
                new RemoteMessage("sender", data, new RemoteMessage.Notification("New lessons", "Come and practise", null)));
        // getSavedIntent gives the intent wrapped in the notification's content pending intent.
        Intent tap = shadowOf(shown("New lessons").contentIntent).getSavedIntent();
        assertEquals(ScrSplash.class.getName(), tap.getComponent().getClassName());
        assertEquals("Weekend offer", tap.getStringExtra("title"));

        data = new HashMap<>();
        // A data-only message: the outer JSON's payload value is itself JSON text, escaped twice,
        // holding the bot notification's title and message.
        data.put("message", "{\"notificationType\":\"BOT_SESSION\",\"payload\":{\"key\":\"bot\",\"value\":"
                + "\"{\\\"title\\\":\\\"Your lesson\\\",\\\"message\\\":\\\"Practise now\\\"}\"}}");
        FirebaseMessagingService.deliver(app, SlingGcmListenerService.class, new RemoteMessage("sender", data, null));
        // Waits up to five seconds for the notification built from the data message to be posted.
        AppTestSupport.await(() -> shown("Your lesson") != null, 5000);
        tap = shadowOf(shown("Your lesson").contentIntent).getSavedIntent();
        assertEquals(ScrBotChatConversation.class.getName(), tap.getComponent().getClassName());
        // The extra holds the inner JSON, so the check looks for the message text inside it.
        assertTrue(tap.getStringExtra("EXTRA_BOT_NOTIFICATION").contains("Practise now"));
    }

    @Test
    public void aPushWithAColourThatDoesNotParseStillShowsItsNotification() throws Exception {
        FirebaseMessagingService.deliver(app, SlingGcmListenerService.class,
                new RemoteMessage("sender", new HashMap<>(), new RemoteMessage.Notification("New lessons", "Come and practise", "#ABC")));
        assertTrue(shown("New lessons") != null);

        Map<String, String> data = new HashMap<>();
        // The same colour inside a bot payload must not keep its notification from showing.
        data.put("message", "{\"notificationType\":\"BOT_SESSION\",\"payload\":{\"key\":\"bot\",\"value\":"
                + "\"{\\\"title\\\":\\\"Your lesson\\\",\\\"color\\\":\\\"#ABC\\\"}\"}}");
        FirebaseMessagingService.deliver(app, SlingGcmListenerService.class, new RemoteMessage("sender", data, null));
        AppTestSupport.await(() -> shown("Your lesson") != null, 5000);
    }

    @Test
    public void dailyNetworkJobRefreshesPlansFromTheServer() throws Exception {
        AppTestSupport.startServer();
        AppTestSupport.login("919876500101");
        // Clearing plans first means any plans seen afterwards were fetched by the task run.
        PlanStore.getInstance().clearPlans();
        // The app scheduled the job at its start; the network manager runs it when due.
        GcmNetworkManager.getInstance(app).runTask("TASK_DAILY_NETWORK_JOB");
        // The refresh is asynchronous, so this waits up to fifteen seconds for plans to be stored.
        AppTestSupport.await(() -> !PlanStore.getInstance().getAllPlans().isEmpty(), 15000);
    }

    @Test
    public void connectivityChangesWriteLogRowsAndPostNetworkEvents() {
        AppTestSupport.startServer();
        AppTestSupport.login("919876500102");
        final List<Integer> events = new ArrayList<>();
        // Records each event id posted on channel 15; the list is locked because events may come
        // from other threads.
        EventBus.getInstance().getChannel(15).register(new EventListener() {
            @Override
            public int eventNotify(int eventId, Object data) {
                synchronized (events) {
                    events.add(eventId);
                }
                return 3;
            }
        }, 1000);
        // One millisecond back so a row written in this same millisecond still counts.
        long from = System.currentTimeMillis() - 1;
        // The first broadcast, with the default active network, should write one log row.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        AppTestSupport.await(() -> logs(from).size() == 1, 5000);
        // With no active network the second broadcast should write a second row marked
        // disconnected.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        AppTestSupport.await(() -> logs(from).size() == 2, 5000);
        assertEquals(ConnectivityLog.ConnectionStatus.CONN_STATUS_DISCONNECTED.ordinal(), logs(from).get(1).getConnStatus());
        synchronized (events) {
            // Both event ids must have been posted over the two broadcasts.
            assertTrue(events.contains(36) && events.contains(37));
        }
    }

    private static List<ConnectivityLog> logs(long from) {
        // The upper bound is one millisecond past now, so rows written up to this call are
        // included.
        return ConnectivityLogManager.getInstance().getLogsBetween(from, System.currentTimeMillis() + 1);
    }
}
