/*
 * Handles the Play services SMS Retriever broadcast. On a success status it reads the message
 * text, extracts a verification code with SubstringUtil, stores it in Preferences and dispatches a
 * chat event so listeners can react. A timeout status is only logged.
 */
package com.dordavia.sling.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.common.framework.logging.Logger;
import com.dordavia.sling.ui.ChatEventDispatcher;
import com.dordavia.sling.util.Preferences;
import com.dordavia.sling.util.StringUtils;
import com.dordavia.sling.util.SubstringUtil;
import com.google.android.gms.common.api.Status;

/**
 * BroadcastReceiver to hear for incoming SMS with Verification code.
 * This catches the otp from Google.
 */

public class IncomingAutoSmsReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Other actions are ignored, and no extras are read unless the action matches.
        if ("com.google.android.gms.auth.api.phone.SMS_RETRIEVED".equals(intent.getAction())) {
            Bundle extras = intent.getExtras();
            Status status = (Status) extras.get("com.google.android.gms.auth.api.phone.EXTRA_STATUS");

            switch (status.getStatusCode()) {
                // Status 0 is the success code, and the message extra is read only in this case.
                case 0:
                    // Get SMS message contents
                    String message = (String) extras.get("com.google.android.gms.auth.api.phone.EXTRA_SMS_MESSAGE");
                    Logger.log(Log.DEBUG, "IncomingAutoSmsReceiver", "OTP msg received");
                    String verificationCode = SubstringUtil.getMiddleChars(message);
                    // A null or empty extracted code stores nothing and dispatches no event, so
                    // listeners only hear of a usable code.
                    if (!StringUtils.isNullOrEmpty(verificationCode)) {
                        Preferences.getInstance().putString("MOBILE_NO_VERIFICATION_CODE_RECEIVED",  verificationCode);
                        // The code is written to Preferences before the event is dispatched, so a
                        // listener reading the preference on this event finds it.
                        ChatEventDispatcher.dispatchEvent(8,
                                129, null);
                    }
                    break;
                // Status 15 is the timeout code, and it only produces a log line.
                case 15:
                    // Waiting for SMS timed out
                    Logger.log(Log.DEBUG, "IncomingAutoSmsReceiver", "OTP msg timeout");
                    break;
                default:
                    break;
            }
        }
    }
}
