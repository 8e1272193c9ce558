/*
 * Schedules background work through GcmNetworkManager: a daily periodic job, plus one-off tasks
 * for subscription expiry, topic notifications and daily engagement notifications. All of these
 * are persisted across reboots. One-off tasks take their delay as an execution window in seconds
 * from now, and each replaces any pending task with the same tag. Notification tasks carry a
 * title, an ID or image resource, and a rebuilt data URI with an optional anl_tag query parameter
 * in their extras for the service to read. The daily job's last scheduling time is kept in
 * Preferences, so the periodic task is registered again only after a day has passed.
 */
package com.dordavia.sling.util;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.common.framework.logging.Logger;
import com.dordavia.sling.model.UtterNotificationData;
import com.dordavia.sling.service.SlingTaskService;
import com.dordavia.sling.service.SubscriptionExpiryService;
import com.google.android.gms.gcm.GcmNetworkManager;
import com.google.android.gms.gcm.GcmTaskService;
import com.google.android.gms.gcm.OneoffTask;
import com.google.android.gms.gcm.PeriodicTask;
import com.google.android.gms.gcm.Task;

import java.util.Calendar;

public class TaskScheduler {

    /**
     * Cancels every task scheduled for the given service class. The null check only decides which
     * message is logged.
     */
    public static void cancelAllTasks(Context context, Class<? extends GcmTaskService> taskClass) {
        GcmNetworkManager mGcmNetworkManager = GcmNetworkManager.getInstance(context);
        if (mGcmNetworkManager != null) {
            mGcmNetworkManager.cancelAllTasks(taskClass);
            Logger.log(Log.INFO, "SlingTaskHelper", "Canceled all tasks");
        } else {
            Logger.log(Log.INFO, "SlingTaskHelper", "Failed to cancel all tasks");
        }
    }

    public static void scheduleDailyNetworkJob(Context context) {
        // -1 marks a job that was never scheduled.
        long lastJobTime = Preferences.getInstance().getLong("LAST_DAILY_NETWORK_JOB_TS", -1);
        // 24 * 60 * 60 * 1000 is 86,400,000 ms, one day, and fits in an int. With lastJobTime -1
        // the difference also exceeds a day, so the first call always schedules.
        boolean periodExpired = (System.currentTimeMillis() - lastJobTime) > (24 * 60 * 60 * 1000);
        //schedule daily job if not scheduled now or if last schedule was more than a day ago
        if ((lastJobTime == -1) || periodExpired) {
            Logger.log(Log.DEBUG, "SlingTaskHelper", "Setting Daily Network Job Task");
            GcmNetworkManager mGcmNetworkManager = GcmNetworkManager.getInstance(context);
            if (mGcmNetworkManager != null) {
                // The period is in seconds (86,400, one day), and the task runs only while
                // charging.
                PeriodicTask periodicTask = new PeriodicTask.Builder()
                        .setService(SlingTaskService.class)
                        .setTag("TASK_DAILY_NETWORK_JOB")
                        .setPeriod(24 * 60 * 60L)
                        .setRequiredNetwork(0)
                        .setRequiresCharging(true)
                        .setPersisted(true)
                        .build();
                mGcmNetworkManager.schedule(periodicTask);
                // The timestamp is saved only after scheduling, so a missing manager leaves the
                // next call free to try again.
                Preferences.getInstance().putLong("LAST_DAILY_NETWORK_JOB_TS", System.currentTimeMillis());
                Logger.log(Log.INFO, "SlingTaskHelper", "Added : TASK_DAILY_NETWORK_JOB");
            } else {
                Logger.log(Log.INFO, "SlingTaskHelper", "Failed to add : TASK_DAILY_NETWORK_JOB");
            }
        }
    }


    public static void scheduleSubscriptionExpiryTask(Context context, long expiryTs, String taskTag) {
        // Math.abs gives a past expiry and a future one the same delay. An expiry 10 minutes ago
        // or 10 minutes ahead both give taskDueIn 600 s.
        long taskDueIn = Math.abs(expiryTs - System.currentTimeMillis()) / 1000;
        // The window closes five minutes (300 s) after it opens, for example 600 to 900 s.
        long taskDueBy = taskDueIn + 5 * 60;

        GcmNetworkManager mGcmNetworkManager = GcmNetworkManager.getInstance(context);
        if (mGcmNetworkManager != null) {
            OneoffTask oneOffTask = new OneoffTask.Builder()
                    .setService(SubscriptionExpiryService.class)
                    .setTag(taskTag)
                    .setExecutionWindow(taskDueIn, taskDueBy)
                    .setRequiredNetwork(0)
                    .setRequiresCharging(false)
                    .setPersisted(true)
                    .setUpdateCurrent(true)
                    .build();
            GcmNetworkManager.getInstance(context).schedule(oneOffTask);
            Logger.log(Log.INFO, "SlingTaskHelper", "Added task : " + taskTag);
        } else {
            Logger.log(Log.INFO, "SlingTaskHelper", "Failed to add task : " + taskTag);
        }
    }

    public static void scheduleBotTopicNotification(Context context, UtterNotificationData utterNotificationData, int notificationId) {
        long taskDueIn, taskDueBy;
        String taskTag = "";
        GcmNetworkManager mGcmNetworkManager = GcmNetworkManager.getInstance(context);
        if (mGcmNetworkManager != null) {
            Bundle b = new Bundle();
            taskDueIn = 0;
            taskDueBy = 5;

            // The action URI is rebuilt from its scheme, authority and path only, so any query
            // string on the original is dropped before anl_tag is appended.
            String dataUri = utterNotificationData.getNotificationAction();
            Uri dataUriObj = Uri.parse(dataUri);
            Uri.Builder dataUriWithAnalyticTag = new Uri.Builder();
            dataUriWithAnalyticTag.scheme(dataUriObj.getScheme());
            dataUriWithAnalyticTag.authority(dataUriObj.getAuthority());
            dataUriWithAnalyticTag.path(dataUriObj.getPath());
            if (StringUtils.isNotBlank(utterNotificationData.getAnalyticTag())) {
                dataUriWithAnalyticTag.appendQueryParameter("anl_tag", utterNotificationData.getAnalyticTag());
            }
            // The switch matches the full original string, so an action with its own query string
            // falls to default and gets no payload. Three action URIs get the whole notification
            // data as a JSON payload parameter.
            switch (dataUri) {
                case "helpshift://app.example/home":
                    break;
                case "helpshift://app.example/course":
                case "helpshift://app.example/bot":
                case "helpshift://app.example/catalogue_payment":
                    dataUriWithAnalyticTag.appendQueryParameter("payload", JsonUtil.toJson(utterNotificationData));
                    break;
                default:
                    break;
            }
            // 1004 is rescheduled as 1005 in 2 h (7,200 s), 1005 runs in 6 h (21,600 s) and 1006
            // in 12 h (43,200 s), each with a 60 s window. Any other ID keeps tag "" and the 0 to
            // 5 s window set above.
            switch (notificationId) {
                case 1004:
                    taskTag = "TASK_TOPIC_NOTIFICATIONS_SHORT";
                    notificationId = 1005;
                    taskDueIn = 2 * 60 * 60;
                    taskDueBy = taskDueIn + 60;
                    break;
                case 1005:
                    taskTag = "TASK_TOPIC_NOTIFICATIONS_SHORT";
                    taskDueIn = 6 * 60 * 60;
                    taskDueBy = taskDueIn + 60;
                    break;
                case 1006:
                    taskTag = "TASK_TOPIC_NOTIFICATIONS_LONG";
                    taskDueIn = 12 * 60 * 60;
                    taskDueBy = taskDueIn + 60;
                    break;
            }

            // Today's 21:00:00 in the device's time zone. Milliseconds keep the current value.
            Calendar endTime = Calendar.getInstance();
            endTime.set(Calendar.HOUR_OF_DAY, 21);
            endTime.set(Calendar.MINUTE, 0);
            endTime.set(Calendar.SECOND, 0);
            long timeStamp = endTime.getTimeInMillis();
            // The check uses the window's end. ID 1004 requested at 20:00 ends at 22:01, past
            // 21:00, so it moves. Any call made after 21:00 always moves.
            long dueTs = System.currentTimeMillis() + (taskDueBy * 1000L);
            //notifications due after 9 pm are moved to 11:01 am on the next day
            if (dueTs > timeStamp) {
                Calendar nextTime = Calendar.getInstance();
                nextTime.add(Calendar.DAY_OF_YEAR, 1);
                nextTime.set(Calendar.HOUR_OF_DAY, 11);
                nextTime.set(Calendar.MINUTE, 1);
                nextTime.set(Calendar.SECOND, 0);
                long nextTimeStamp = nextTime.getTimeInMillis();
                // Called at 20:00, the new delay is 15 h 1 min (54,060 s), and the window ends 60
                // s later.
                taskDueIn = (nextTimeStamp - System.currentTimeMillis()) / 1000L;
                taskDueBy = taskDueIn + 60;
            }
            // Stores the possibly remapped notificationId, so a 1004 request is delivered as 1005.
            b.putInt("ID", notificationId);
            b.putString("DATA", dataUriWithAnalyticTag.build().toString());
            b.putString("TITLE", utterNotificationData.getTitle());
            OneoffTask oneOffTask = new OneoffTask.Builder()
                    .setService(SlingTaskService.class)
                    .setTag(taskTag)
                    .setExecutionWindow(taskDueIn, taskDueBy)
                    .setRequiredNetwork(2)
                    .setRequiresCharging(false)
                    .setPersisted(true)
                    .setUpdateCurrent(true)
                    .setExtras(b)
                    .build();
            GcmNetworkManager.getInstance(context).schedule(oneOffTask);
            Logger.log(Log.INFO, "SlingTaskHelper", "Added task : " + taskTag);
        } else {
            Logger.log(Log.INFO, "SlingTaskHelper", "Failed to add task for addBotTopicNotificationTask : ");
        }
    }

    public static void scheduleDailyEngagementNotification(Context context, String title, int imageId, String analyticTag, long expiryTs, String dataUri) {
        Uri dataUriObj = Uri.parse(dataUri);
        Uri.Builder dataUriWithAnalyticTag = new Uri.Builder();
        dataUriWithAnalyticTag.scheme(dataUriObj.getScheme());
        dataUriWithAnalyticTag.authority(dataUriObj.getAuthority());
        dataUriWithAnalyticTag.path(dataUriObj.getPath());
        if (StringUtils.isNotBlank(analyticTag)) {
            dataUriWithAnalyticTag.appendQueryParameter("anl_tag", analyticTag);
        }
        // Uses the same abs-based delay as the expiry task, but with a 60 s window.
        long taskDueIn = Math.abs(expiryTs - System.currentTimeMillis()) / 1000;
        long taskDueBy = taskDueIn + 60;
        // Extras are built before the manager check and are used only if a manager is returned.
        Bundle b = new Bundle();
        b.putString("TITLE", title);
        b.putInt("KEY_IMAGE_RES", imageId);
        b.putString("DATA", dataUriWithAnalyticTag.build().toString());

        GcmNetworkManager mGcmNetworkManager = GcmNetworkManager.getInstance(context);
        if (mGcmNetworkManager != null) {
            OneoffTask oneOffTask = new OneoffTask.Builder()
                    .setService(SlingTaskService.class)
                    .setTag("TASK_DAILY_ENGAGEMENT_NOTIFICATION")
                    .setExecutionWindow(taskDueIn, taskDueBy)
                    .setRequiredNetwork(Task.NETWORK_STATE_ANY)
                    .setRequiresCharging(false)
                    .setPersisted(true)
                    .setUpdateCurrent(true)
                    .setExtras(b)
                    .build();
            GcmNetworkManager.getInstance(context).schedule(oneOffTask);
            Logger.log(Log.INFO, "SlingTaskHelper", "Added task : TASK_DAILY_ENGAGEMENT_NOTIFICATION");
        } else {
            Logger.log(Log.INFO, "SlingTaskHelper", "Failed to add task : TASK_DAILY_ENGAGEMENT_NOTIFICATION");
        }

    }
}
