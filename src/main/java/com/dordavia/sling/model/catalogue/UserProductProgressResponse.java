/*
 * Gson reads the JSON list under the key "userCourseProgressList" into a list of
 * UserProductProgress entries, which the getter returns as is.
 */
package com.dordavia.sling.model.catalogue;

import com.dordavia.sling.model.UserProductProgress;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class UserProductProgressResponse {
    @SerializedName("userCourseProgressList")
    ArrayList<UserProductProgress> userProductProgressResponse;

    public ArrayList<UserProductProgress> getUserProductProgressResponse() {
        return userProductProgressResponse;
    }
}
