/*
 * Holds five string settings for a live chat backend: two API keys, an app id, a database URL and
 * a project id. The accessors only read and write the fields, with no validation, so any field may
 * be null.
 */
package com.dordavia.sling.model;

public class LiveChatServerConfiguration {

    /**
     * Package-private, so classes in this package can set these without the setters.
     */
    String apiKey;
    String appId;
    String dbUrl;
    String projectId;
    String xApiKey;

    public String getApiKey() {
        return apiKey;
    }

    public void setApiKey(String apiKey) {
        this.apiKey = apiKey;
    }

    /**
     * A separate value from apiKey. The accessor pair uses the lower-case "x" naming of getxApiKey
     * and setxApiKey.
     */
    public String getxApiKey() {
        return xApiKey;
    }

    public void setxApiKey(String xApiKey) {
        this.xApiKey = xApiKey;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getDbUrl() {
        return dbUrl;
    }

    public void setDbUrl(String dbUrl) {
        this.dbUrl = dbUrl;
    }

    public String getProjectId() {
        return projectId;
    }

    public void setProjectId(String projectId) {
        this.projectId = projectId;
    }
}
