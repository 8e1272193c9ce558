// Stands in for the support SDK's connectivity receiver (the SDK is not served): on each connectivity
// broadcast its listeners are told whether the device is online.
package com.helpshift.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.ArrayList;
import java.util.List;

public class ConnectivityReceiver extends BroadcastReceiver {
    private final Context context;
    private final List<ConnectivityListener> listeners = new ArrayList<>();

    public ConnectivityReceiver(Context context) {
        this.context = context;
    }

    public void addListener(ConnectivityListener listener) {
        listeners.add(listener);
    }

    public void removeListener(ConnectivityListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void onReceive(Context c, Intent intent) {
        NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        boolean online = network != null && network.isConnected();
        for (ConnectivityListener listener : new ArrayList<>(listeners)) {
            if (online) {
                listener.startPolling();
            } else {
                listener.stopPolling();
            }
        }
    }

    public interface ConnectivityListener {
        void startPolling();

        void stopPolling();
    }
}
