package com.dordavia.sling;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.RingtoneManager;
import android.support.v4.app.NotificationCompat;

import com.dordavia.utter.mm.R;

/*
    Helper class to perform operations on notifications

 */
public class NotificationHelper {

    // Store an instance of the variable NotificationHelper
    private static NotificationHelper instance;

    // Use the Context to have access to system resources
    private static Context context;

    // Store an instance of the variable that will give us access to the notification service
    private static NotificationManager notificationManager;

    /*
    Return an instance of this
    class (SINGLETON)
     */
    public static NotificationHelper getInstance(Context context) {

        // If it's the first time we are trying to get an instance of this class
        if (instance == null) instance = new NotificationHelper(context);

        // Only the first call's context is used; later contexts are ignored.
        return instance;

    }

    /*
    Initialize variables
     */
    private NotificationHelper(Context context) {

        // Get access to notification resources by calling
        // the system service with the given context
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Static field shared by every instance, and set only in the constructor.
        this.context = context;

    }

    public void showNotification(int notificationId, String title, String body, Bitmap largeIcon, int color, boolean autoCancel, PendingIntent contentIntent) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.notificationicon)
                .setLargeIcon(largeIcon)
                .setColor(color)
                .setContentTitle(title)
                .setContentText(body)
                .setAutoCancel(autoCancel)
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setContentIntent(contentIntent);
        notificationManager.notify(notificationId, builder.build());
    }

    /*
    Cancel an existing notification by
    passing it its ID
     */
    public void cancelNotification(int notificationId) {

        notificationManager.cancel(notificationId);

    }

    /*
    Cancel all existing
    notifications
     */
    public void cancelAllNotifications() {

        notificationManager.cancelAll();

    }

}
