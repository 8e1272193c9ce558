/*
 * Receives Firebase push messages and routes them. A message whose data marks a helpshift origin
 * is passed to Helpshift. A message carrying a notification payload is shown as a system
 * notification. A data-only message has its "message" JSON parsed into a SlingGCMNotification and
 * passed to GcmController. The helpshift check is not exclusive, so such a message still goes
 * through the notification or data branch afterwards.
 */
package com.dordavia.sling.service;

import android.app.PendingIntent;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.common.framework.logging.Logger;
import com.dordavia.sling.UtterApp;
import com.dordavia.sling.config.GcmController;
import com.dordavia.sling.util.JsonUtil;
import com.dordavia.sling.NotificationHelper;
import com.dordavia.sling.util.StringUtils;
import com.dordavia.sling.model.SlingGCMNotification;
import com.dordavia.sling.ui.ScrSplash;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.helpshift.Core;
import com.dordavia.utter.mm.R;

import java.util.Map;
import java.util.Random;
import java.util.Set;

/**
 * Handles gcm/fcm push messages received
 */

public class SlingGcmListenerService extends FirebaseMessagingService {

    private final static String TAG = "SlingGcmListenerService";

    @Override
    public void onMessageReceived(RemoteMessage message) {

        String from = message.getFrom();
        Map<String, String> data = message.getData();
        String gcmMessage = data.get("message");
        super.onMessageReceived(message);

        //if message  has different origin, pass to it's receiver. eg. helpshift message.
        String msgOrigin = data.get("origin");
        if (msgOrigin != null && msgOrigin.equals("helpshift")) {
            Core.handlePush(this, data);
        }

        //if its notification
        if (message.getNotification() != null) {
            showNotification(message);
        } else {
            // Topic and direct messages differ only in their log line, and both are dispatched the
            // same way.
            if (from != null && from.startsWith("/topics/")) {
                // message received from some topic.
                Logger.log(Log.DEBUG, TAG, "GCM Topic message received : " + gcmMessage + " , received from topic : " + from);
            } else {
                Logger.log(Log.DEBUG, TAG, "GCM message received: " + gcmMessage + " , received from  : " + from);
            }
            //notify
            GcmController.getInstance().dispatchNotification(JsonUtil.fromJson(gcmMessage, SlingGCMNotification.class));
        }
    }

    /**
     * show incoming notification
     *
     * @param message message
     */
    private void showNotification(RemoteMessage message) {

        RemoteMessage.Notification notificationObj = message.getNotification();
        // nextInt(8999) gives 0..8998, so adding 1000 yields an id in 1000..9998. Separate pushes
        // therefore usually appear as separate notifications instead of replacing one another.
        int nId = new Random().nextInt(8999) + 1000;
        String title = notificationObj.getTitle();
        // A missing title or body falls back to the app name.
        if (StringUtils.isNullOrEmpty(title)) {
            title = UtterApp.appContext.getString(R.string.app_name);
        }

        String body = notificationObj.getBody();
        if (StringUtils.isNullOrEmpty(body)) {
            body = UtterApp.appContext.getString(R.string.app_name);
        }

        int notificationColor = GcmController.notificationColor(notificationObj.getColor());

        //set click handler

        Intent intent = new Intent(this, ScrSplash.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        Bundle bundle = new Bundle();
        // Every data pair is copied into the launch intent's extras, so ScrSplash receives the
        // push payload.
        Set<String> keys = message.getData().keySet();
        for (String key : keys) {
            bundle.putString(key, message.getData().get(key));
        }
        intent.putExtras(bundle);
        // A fresh unique data URI makes each intent distinct for intent matching. Without it,
        // PendingIntents sharing request code 9999 would match one another and could carry stale
        // extras.
        intent.setData(Uri.parse(String.valueOf(StringUtils.nextUniqueId())));

        //init pending intent
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 9999,
                intent, PendingIntent.FLAG_ONE_SHOT);

        // The tap intent was created with FLAG_ONE_SHOT, so it can be sent at most once.
        NotificationHelper.getInstance(UtterApp.appContext).showNotification(nId, title, body,
                null, notificationColor, true, pendingIntent);
    }
}
