/*
 * Gson-mapped holder for one "count" value. getCount unboxes it, so a missing count throws
 * NullPointerException.
 */
package com.dordavia.sling.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class TutorsCount implements Serializable {

    @SerializedName("count")
    private Integer count;

    /**
     * @return The count
     */
    public int getCount() {
        return count;
    }

}
