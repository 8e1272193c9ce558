/*
 * On a Firebase token refresh, fetches the current token, initialises GcmController's handler
 * before handing it the token, and passes the same token to LiveChatController to update user
 * presence.
 */
package com.dordavia.sling.service;

import android.util.Log;

import com.common.framework.logging.Logger;
import com.dordavia.sling.config.GcmController;
import com.dordavia.sling.config.LiveChatController;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class SlingInstanceIDListenerService extends FirebaseInstanceIdService {
    @Override
    public void onTokenRefresh() {
        String token = FirebaseInstanceId.getInstance().getToken();
        Logger.log(Log.DEBUG, "SlingInstanceIDListenerService", "GCM token fetched !! ");
        GcmController.getInstance().initHandler();
        GcmController.getInstance().onTokenReceived(token);
        LiveChatController.getInstance().updateUserPresence(token);
    }
}
