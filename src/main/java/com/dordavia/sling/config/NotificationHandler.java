/*
 * Builds a view intent for the given deep link and wraps it in a PendingIntent. It then passes
 * that, with the app name, the title, an optional picture and the primary colour, to
 * NotificationHelper. Topic reminders use the caller's notification id. Engagement pictures all
 * share one fixed id, so a new one takes the place of the one still shown.
 */
package com.dordavia.sling.config;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.dordavia.sling.NotificationHelper;
import com.dordavia.utter.mm.R;

/**
 * Shows the notifications that scheduled tasks bring: topic reminders and the daily engagement
 * picture. Tapping one opens its deep link in the app.
 */
public class NotificationHandler {

    private static final int ENGAGEMENT_NOTIFICATION_ID = 1007;
    private static final NotificationHandler instance = new NotificationHandler();

    public static NotificationHandler getInstance() {
        return instance;
    }

    public void showCatalogueNotification(Context context, String dataUri, String title, int notificationId) {
        // The string is parsed with Uri.parse, which builds a Uri without checking that it is well
        // formed.
        show(context, notificationId, title, null, Uri.parse(dataUri));
    }

    public void showImageNotification(Context context, String title, Bitmap image, Uri dataUri) {
        show(context, ENGAGEMENT_NOTIFICATION_ID, title, image, dataUri);
    }

    private void show(Context context, int notificationId, String title, Bitmap image, Uri dataUri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, dataUri);
        // setPackage keeps the deep link inside this app rather than letting other apps that
        // handle the same URI take it.
        intent.setPackage(context.getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The notification id is also the request code, so different notifications keep separate
        // pending intents. FLAG_UPDATE_CURRENT makes a matching existing one take this intent's
        // extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationHelper.getInstance(context.getApplicationContext()).showNotification(notificationId,
                context.getString(R.string.app_name), title, image,
                context.getResources().getColor(R.color.primary), true, pendingIntent);
    }
}
