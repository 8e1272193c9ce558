/*
 * Wraps a list of category ids so that Gson writes it out as a JSON object under the key
 * "categoryIds".
 */
package com.dordavia.sling.model.catalogue;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class CategoryIdsPayload {
    @SerializedName("categoryIds")
    ArrayList<Integer> categoryIdsList;

    public CategoryIdsPayload(ArrayList<Integer> categoryIdsList) {
        this.categoryIdsList = categoryIdsList;
    }
}
