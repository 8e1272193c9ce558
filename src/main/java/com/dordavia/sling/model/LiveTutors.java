/*
 * Carries a single count that Gson reads from the "count" key; there is no setter, so a missing
 * key leaves it at 0.
 */
package com.dordavia.sling.model;

import com.google.gson.annotations.SerializedName;

public class LiveTutors {
    @SerializedName("count")
    int count;

    public int getCount() {
        return count;
    }
}
