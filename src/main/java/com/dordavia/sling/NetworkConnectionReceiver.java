/*
 * Reacts to connectivity-change broadcasts by posting a call to ChatEventDispatcher with the fixed
 * arguments 9, 29 and null. The call goes through a new BackgroundHandler rather than running
 * inline in onReceive. Broadcasts with any other action are ignored.
 */
package com.dordavia.sling;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.util.Log;

import com.common.framework.logging.Logger;
import com.dordavia.sling.ui.ChatEventDispatcher;
import com.dordavia.sling.util.BackgroundHandler;

public class NetworkConnectionReceiver extends BroadcastReceiver {

    public NetworkConnectionReceiver() {

    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.log(Log.DEBUG, "NetworkConnectionReceiver", "onReceive " + intent);
        if (!intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION))
            return;

        new BackgroundHandler().post(new Runnable() {
            @Override
            public void run() {
                ChatEventDispatcher.dispatchEvent(9, 29, null);
            }
        });
    }
}
