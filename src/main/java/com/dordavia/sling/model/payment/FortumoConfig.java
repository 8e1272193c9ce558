/*
 * A serializable configuration for a payment service: a numeric config id plus service id, app
 * secret and product name strings. Gson maps each field to the JSON key in its annotation. All
 * four values are set through the constructor and are readable only through getters. The
 * empty-string assignments are overwritten at once, so a null argument still leaves that field
 * null.
 */
package com.dordavia.sling.model.payment;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class FortumoConfig implements Serializable {

    /**
     * fortumo config id
     */
    @SerializedName("fortumoConfigId")
    private int fortumoConfigId;

    /**
     * serviceId
     */
    @SerializedName("serviceId")
    private String serviceId;

    /**
     * app secret
     */
    @SerializedName("appSecret")
    private String appSecret;

    /**
     * product name
     */
    @SerializedName("productName")
    private String productName;

    public FortumoConfig(int fortumoConfigId, String serviceId, String appSecret, String productName) {

        this.serviceId = "";
        this.appSecret = "";
        this.productName = "";

        this.fortumoConfigId = fortumoConfigId;
        this.serviceId = serviceId;
        this.appSecret = appSecret;
        this.productName = productName;
    }

    public String getServiceId() {
        return serviceId;
    }

    public String getAppSecret() {
        return appSecret;
    }

    public String getProductName() {
        return productName;
    }

    public int getFortumoConfigId() {
        return fortumoConfigId;
    }
}
