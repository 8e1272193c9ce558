/*
 * Handles GcmNetworkManager tasks whose tag contains TASK_SUBSCRIPTION_EXPIRY by posting a plan
 * and subscription reload to a BackgroundHandler. Other tags are ignored, and 0 is returned either
 * way.
 */
package com.dordavia.sling.service;

import android.util.Log;

import com.common.framework.logging.Logger;
import com.dordavia.sling.config.SubscriptionController;
import com.dordavia.sling.util.BackgroundHandler;
import com.google.android.gms.gcm.GcmTaskService;
import com.google.android.gms.gcm.TaskParams;

public class SubscriptionExpiryService extends GcmTaskService {

    @Override
    public int onRunTask(TaskParams taskParams) {

        final String tag = taskParams.getTag();
        // The check uses contains rather than equals, so tags with extra text around the name also
        // match.
        if (tag.contains("TASK_SUBSCRIPTION_EXPIRY")) {
            Logger.log(Log.INFO, "SubscriptionExpiryService", "onRunTask " + tag);
            runSubscriptionExpiryJob();
        }
        return 0;
    }

    /**
     * Reloads the user's plans and subscriptions in the background.
     */
    private void runSubscriptionExpiryJob() {
        new BackgroundHandler().post(new Runnable() {
            @Override
            public void run() {
                SubscriptionController.getInstance().reloadPlans();
            }
        });
    }
}
