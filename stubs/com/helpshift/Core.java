// Stands in for the support SDK's Core entry point (the SDK is not served): a push from the support
// server carries an agent reply, which is handed to the in-memory conversation store.
package com.helpshift;

import android.content.Context;

import com.helpshift.conversation.controller.ConversationController;
import com.helpshift.util.AppUtils;

import java.util.Map;

public class Core {

    public static void handlePush(Context context, Map<String, String> data) {
        AppUtils.setContext(context);
        String alert = data.get("alert");
        if (alert != null) {
            ConversationController.addAgentMessage(alert);
        }
    }
}
