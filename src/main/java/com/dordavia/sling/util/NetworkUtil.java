/*
 * Answers connectivity questions through the app context. isNetworkAvailable asks
 * ConnectivityManager whether the active network is connected. isInternetReachable adds a TCP
 * connect to the configured server host on top of that check. getNetworkType turns a network type
 * and mobile subtype into a label.
 */
package com.dordavia.sling.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.dordavia.sling.UtterApp;
import com.dordavia.utter.mm.R;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;

public class NetworkUtil {

    public static boolean isNetworkAvailable() {
        ConnectivityManager connMgr = (ConnectivityManager) UtterApp.appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        // With no active network the manager returns null, which is read as offline.
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * A connected network is not enough: the app's server (the base URL AppConfig uses) must also
     * accept a connection within 3 seconds. Blocks, so it runs off the main thread.
     */
    public static boolean isInternetReachable() {
        if (!isNetworkAvailable()) {
            return false;
        }
        try {
            // A BASE_URL stored in Preferences wins over the built-in base_url resource. A
            // malformed value throws MalformedURLException, an IOException, so it also gives
            // false.
            URL url = new URL(Preferences.getInstance().getString("BASE_URL", UtterApp.appContext.getString(R.string.base_url)));
            Socket socket = new Socket();
            // A URL without an explicit port uses its scheme's default, e.g. 443 for https. The
            // 3000 ms limit bounds only the connect, and nothing is sent before closing.
            socket.connect(new InetSocketAddress(url.getHost(), url.getPort() != -1 ? url.getPort() : url.getDefaultPort()), 3000);
            socket.close();
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Names the network for the connectivity log: WIFI, or 2G/3G/4G from the mobile subtype.
     */
    public static String getNetworkType(int type, int subType) {
        // Wi-Fi is decided by type alone, and subType is not read then.
        if (type == ConnectivityManager.TYPE_WIFI) {
            return "WIFI";
        }
        // Any other type, mobile included, is classed by subType alone, and subtypes not listed
        // below give UNKNOWN.
        switch (subType) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return "2G";
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
                return "3G";
            case TelephonyManager.NETWORK_TYPE_LTE:
                return "4G";
            default:
                return "UNKNOWN";
        }
    }
}
