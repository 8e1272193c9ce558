/*
 * Receives a broadcast and only writes a debug log tag; no other work is done.
 */
package com.dordavia.sling.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.common.framework.logging.Logger;

public class OnBootReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.logTag(Log.DEBUG, "OnBootReceiver");
    }
}
