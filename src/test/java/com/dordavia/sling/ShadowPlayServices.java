package com.dordavia.sling;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The device Robolectric emulates has Google Play services installed, as the phones the app runs on do;
 * what those services reach (Play Store billing, sign-in, SMS retriever) still answers "not available".
 */
@Implements(GoogleApiAvailability.class)
public class ShadowPlayServices {

    @Implementation
    protected int isGooglePlayServicesAvailable(Context context) {
        // Always reports success, so the app takes its Play services paths rather than its
        // fallbacks.
        return ConnectionResult.SUCCESS;
    }
}
