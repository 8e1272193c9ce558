/*
 * Records one connectivity event: a timestamp, the medium (smack or internet), the status and an
 * int connection type. The enums are stored as objects, but the getters return their ordinals. The
 * int constructor maps ordinals back through values()[i], so ints from getConnMedium and
 * getConnStatus rebuild the same event. toString produces one comma-separated line with a
 * formatted date and a network type name, for logs.
 */
package com.dordavia.sling.model;

import com.dordavia.sling.util.DateUtils;
import com.dordavia.sling.util.NetworkUtil;

public class ConnectivityLog {


    public enum ConnectionMedium {
        CONN_MEDIUM_SMACK,
        CONN_MEDIUM_INTERNET;

        @Override
        public String toString() {
            // The "unknown" default is only returned for a constant that has no case below. Every
            // current constant has one.
            String mediumType = "unknown";
            switch (this) {
                case CONN_MEDIUM_INTERNET:
                    mediumType = "Internet";
                    break;
                case CONN_MEDIUM_SMACK:
                    mediumType = "smack";
                    break;
            }
            return mediumType;
        }
    }

    public enum ConnectionStatus {
        CONN_STATUS_CONNECTED,
        CONN_STATUS_DISCONNECTED,
        CONN_STATUS_RECONNECTED;

        @Override
        public String toString() {
            String gstatus = "unknown";
            switch (this) {
                case CONN_STATUS_CONNECTED:
                    gstatus = "connected";
                    break;
                case CONN_STATUS_DISCONNECTED:
                    gstatus = "disconnected";
                    break;
                case CONN_STATUS_RECONNECTED:
                    gstatus = "reconnected";
                    break;
            }
            return gstatus;
        }
    }

    /**
     * The fields are public, so code can change them directly without the setters.
     */
    public long ts;
    public ConnectionMedium connMedium;
    public ConnectionStatus connStatus;
    public int connType;

    /**
     * Ordinals map as follows: medium 0 is CONN_MEDIUM_SMACK and 1 is CONN_MEDIUM_INTERNET; status
     * 0 is connected, 1 disconnected and 2 reconnected. For example, (ts, 1, type, 2) gives
     * internet and reconnected. An out-of-range int throws ArrayIndexOutOfBoundsException.
     * Reordering the enum constants changes what any stored int means.
     */
    public ConnectivityLog(long timestamp, int connectionMedium, int connectionType,int connectionStatus) {
        this.ts = timestamp;
        this.connMedium = ConnectionMedium.values()[connectionMedium];
        this.connStatus = ConnectionStatus.values()[connectionStatus];
        this.connType = connectionType;
    }

    public ConnectivityLog(long timestamp, ConnectionMedium connectionMedium, int connectionType, ConnectionStatus connectionStatus) {
        this.ts = timestamp;
        this.connMedium = connectionMedium;
        this.connStatus = connectionStatus;
        this.connType = connectionType;
    }

    public long getTs() {
        return ts;
    }

    public void setTs(long ts) {
        this.ts = ts;
    }

    /**
     * Returns the ordinal, not the enum. A null connMedium, from the setter or the second
     * constructor, throws NullPointerException here and in toString.
     */
    public int getConnMedium() {
        return connMedium.ordinal();
    }

    public void setConnMedium(ConnectionMedium connMedium) {
        this.connMedium = connMedium;
    }

    public int getConnType() {
        return connType;
    }

    public void setConnType(int connType) {
        this.connType = connType;
    }

    /**
     * Ordinal of the status, matching the int the first constructor expects.
     */
    public int getConnStatus() {
        return connStatus.ordinal();
    }

    public void setConnStatus(ConnectionStatus connStatus) {
        this.connStatus = connStatus;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        // The date is formatted as day_month_hour_minute_second_millis, without a year. The
        // connection type is rendered through NetworkUtil with -1 as the first argument.
        builder.append(DateUtils.formatDate("dd_MM_HH_mm_ss_SSS", ts)).append(" , ")
                .append(connMedium.toString()).append(" , ")
                .append(connStatus.toString()).append(" , ").append(NetworkUtil.getNetworkType(-1, connType));
        return builder.toString();
    }

}
