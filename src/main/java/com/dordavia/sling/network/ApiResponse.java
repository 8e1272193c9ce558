/*
 * Gson-mapped response envelope holding an integer responseCode and an untyped result from the
 * matching JSON keys.
 */
package com.dordavia.sling.network;

import com.google.gson.annotations.SerializedName;

public class ApiResponse {
  @SerializedName("responseCode")
  private int responseCode;
  @SerializedName("result")
  private Object result;

  public int getResponseCode() {
    return responseCode;
  }

  public Object getResult() {
    return result;
  }
}
