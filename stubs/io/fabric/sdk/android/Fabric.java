// Stand-in for Fabric (io.fabric.sdk.android is not served): records the kits the app starts.
package io.fabric.sdk.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Fabric {
    private static final List<Kit> kits = new ArrayList<>();

    public static synchronized void with(Context context, Kit... started) {
        if (kits.isEmpty()) {
            kits.addAll(Arrays.asList(started));
        }
    }

    /** The started kit of that class, or null. */
    public static synchronized <T extends Kit> T getKit(Class<T> type) {
        // Before with, this gives null; Fabric's own getKit throws IllegalStateException then.
        for (Kit kit : kits) {
            if (type.isInstance(kit)) {
                return type.cast(kit);
            }
        }
        return null;
    }
}
