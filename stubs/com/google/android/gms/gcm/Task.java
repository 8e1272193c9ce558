// Stand-in for GCM Network Manager's Task (play-services-gcm is not served): a scheduled task as its
// builder set it, for GcmNetworkManager to record and a test to fire.
package com.google.android.gms.gcm;

import android.os.Bundle;

public abstract class Task {
    public static final int NETWORK_STATE_ANY = 2;

    private final String serviceName;
    private final String tag;
    private final Bundle extras;
    private final boolean updateCurrent;

    Task(Builder b) {
        serviceName = b.serviceName;
        tag = b.tag;
        extras = b.extras;
        updateCurrent = b.updateCurrent;
    }

    public String getServiceName() {
        return serviceName;
    }

    public String getTag() {
        return tag;
    }

    public Bundle getExtras() {
        return extras;
    }

    public boolean isUpdateCurrent() {
        return updateCurrent;
    }

    public abstract static class Builder {
        String serviceName, tag;
        Bundle extras;
        boolean updateCurrent;

        public abstract Task build();
    }
}
