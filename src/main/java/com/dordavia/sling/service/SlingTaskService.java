/*
 * Runs GcmNetworkManager tasks chosen by their tag. The daily network job refreshes payment
 * config, plans, catalogues, payment history and group config on a BackgroundHandler. The short
 * and long topic tasks show catalogue notifications. The daily engagement task shows an image
 * notification and then schedules the next one through LoginController. Notification tasks need
 * extras and enabled notifications, and unknown tags do nothing.
 */
package com.dordavia.sling.service;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.common.framework.logging.Logger;
import com.dordavia.sling.config.CatalogueController;
import com.dordavia.sling.config.LoginController;
import com.dordavia.sling.config.NotificationHandler;
import com.dordavia.sling.config.PaymentController;
import com.dordavia.sling.config.SubscriptionController;
import com.dordavia.sling.config.UserPrefsController;
import com.dordavia.sling.database.UtterUserStore;
import com.dordavia.sling.util.BackgroundHandler;
import com.dordavia.sling.util.StringUtils;
import com.google.android.gms.gcm.GcmTaskService;
import com.google.android.gms.gcm.TaskParams;

/**
 * Handles GcmNetworkManager tasks for network operations and scheduled notifications.
 */

public class SlingTaskService extends GcmTaskService {

    /*
     * Runs the task identified by the tag of the given {@link TaskParams}.
     *
     * @return always 0 (success)
     */
    @Override
    public int onRunTask(TaskParams taskParams) {
        final String tag = taskParams.getTag();
        // Switching on a String throws NullPointerException if the tag is null.
        switch(tag) {
            case "TASK_DAILY_NETWORK_JOB":
                runDailyNetworkJobs();
                break;
            case "TASK_TOPIC_NOTIFICATIONS_SHORT":
            // Short and long topic tasks are handled identically here.
            case "TASK_TOPIC_NOTIFICATIONS_LONG":
                Bundle bData = taskParams.getExtras(); //get extras
                if (bData != null && UserPrefsController.getInstance().isUtterNotificationsEnabled()) {
                    String lastCollectionShortcode = bData.getString("DATA");
                    // Bundle.getInt returns 0 when "ID" is absent.
                    int lastCollectionId = bData.getInt("ID");
                    String lastCollectionName = bData.getString("TITLE");
                    NotificationHandler.getInstance().showCatalogueNotification(this, lastCollectionShortcode,
                            lastCollectionName, lastCollectionId);
                }
                break;
            case "TASK_DAILY_ENGAGEMENT_NOTIFICATION":
                Bundle bundle = taskParams.getExtras(); //get extras
                if (bundle != null && UserPrefsController.getInstance().isUtterNotificationsEnabled()) {
                    String url = bundle.getString("DATA");
                    String title = bundle.getString("TITLE");
                    int imgRes = bundle.getInt("KEY_IMAGE_RES");
                    // The resource id comes from the extras, and it is 0 when KEY_IMAGE_RES is
                    // absent.
                    Bitmap bitmap = BitmapFactory.decodeResource(this.getResources(), imgRes);
                    NotificationHandler.getInstance().showImageNotification(this, title, bitmap, Uri.parse(url));
                    // The next engagement notification is scheduled only after this one is shown,
                    // which chains the job. When the extras are missing or notifications are off,
                    // nothing schedules the next one here.
                    LoginController.getInstance().scheduleEngagementNotification();
                }
                break;
            default:
                break;
        }

        // 0 is the GcmNetworkManager success result. It is returned for every tag, even while the
        // daily network work posted to the handler may still be running.
        return 0;
    }

    /**
     * Queues the daily refreshes on a BackgroundHandler in order. Steps gated on a user name are
     * skipped when no user name is stored.
     */
    private void runDailyNetworkJobs() {
        new BackgroundHandler().post(new Runnable() {
            @Override
            public void run() {
                Logger.log(Log.DEBUG, "SlingTaskService", "Commencing Daily Network Jobs");

                // 1. Update payment configuration
                final String userName = UtterUserStore.getInstance().getSelfUserName();
                if (StringUtils.isNotBlank(userName)) {
                    Logger.log(Log.DEBUG, "SlingTaskService", "Daily Net Job :getPaymentConfigFromServer");
                    PaymentController.getInstance().fetchPaymentConfig(userName);
                }

                // 2. update plans
                if (!StringUtils.isNullOrEmpty(userName)) {
                    Logger.log(Log.DEBUG, "SlingTaskService", "Daily Net Job :getPlansAndSubscriptions");
                    SubscriptionController.getInstance().reloadPlans();
                }

                //3. update catalogue
                Logger.log(Log.DEBUG, "SlingTaskService", "Daily Net Job :updateCatalogue");
                CatalogueController.getInstance().fetchCatalogues();


                // Payment history is fetched only for a named user who has ever been a paid
                // subscriber.
                if (!StringUtils.isNullOrEmpty(userName) && SubscriptionController.getInstance().isPaidUserEver()) {
                    Logger.log(Log.DEBUG, "SlingTaskService", "Daily Net Job :doGetPaymentHistory");
                    PaymentController.getInstance().fetchPaymentHistory();
                }

                //4. GetUserGroupConfig
                Logger.log(Log.DEBUG, "SlingTaskService", "Daily Net Job :doGetUserGroupConfiguration");
                // Group config is refreshed regardless of the user name.
                CatalogueController.getInstance().fetchGroupConfig();

            }
        });
    }

}
