/*
 * Request body for sending a text message to one recipient, with Gson writing each field under its
 * lowercase key. The account fields start from the class constants and can be replaced through
 * setters. The recipient and text come from the constructor.
 */
package com.dordavia.sling.model;

import com.google.gson.annotations.SerializedName;

public class RequestForSubscriptionPlanUpgrade {

    /**
     * Every instance writes this as msgtype, since the constructor always assigns it and no setter
     * exists.
     */
    private static final int MSG_TYPE = 0;

    private static final String SUB_ID = "YOUR_SUB_ID";
    private static final String PWD = "YOUR_PASSWORD";
    private static final String SENDER = "YOUR_SENDER_ID";

    @SerializedName("subid")
    private String subid = SUB_ID;
    @SerializedName("pwd")
    private String pwd = PWD;
    @SerializedName("sender")
    private String sender = SENDER;
    @SerializedName("sendto")
    private String sendto;
    @SerializedName("msgtext")
    private String msgtext;
    @SerializedName("msgtype")
    private int msgtype;

    /**
     * Both arguments are stored as given, without checks. Under Gson's default settings a null
     * here leaves that key out of the serialized body.
     */
    public RequestForSubscriptionPlanUpgrade(String sendto, String msgtext) {
        this.sendto = sendto;
        this.msgtext = msgtext;
        this.msgtype = MSG_TYPE;
    }

    public String getSubid() {
        return subid;
    }

    public String getPwd() {
        return pwd;
    }

    public String getSender() {
        return sender;
    }

    public String getSendto() {
        return sendto;
    }

    public String getMsgtext() {
        return msgtext;
    }

    public void setSubid(String subid) {
        this.subid = subid;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public void setSendto(String sendto) {
        this.sendto = sendto;
    }

    public void setMsgtext(String msgtext) {
        this.msgtext = msgtext;
    }
}
