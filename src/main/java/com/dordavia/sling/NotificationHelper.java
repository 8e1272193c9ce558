package com.dordavia.sling;

import android.app.NotificationManager;
import android.content.Context;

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
