/*
 * Gson target grouping the chat-server settings and the per-country settings that arrive in one
 * configuration object. Each part is read from its own key and exposed through a getter, and
 * either is null when its key is missing.
 */
package com.dordavia.sling.model;

import com.google.gson.annotations.SerializedName;

public class ServerConfiguration {

    @SerializedName("chatServerConfiguration")
    private ChatServerConfiguration chatServerConfiguration;

    @SerializedName("slingCountryConfiguration")
    private SlingCountryConfiguration slingCountryConfiguration;

    public ServerConfiguration(ChatServerConfiguration chatServerConfiguration, UtterStorageConfiguration utterStorageConfiguration, SlingCountryConfiguration slingCountryConfiguration) {
        this.chatServerConfiguration = chatServerConfiguration;
        this.slingCountryConfiguration = slingCountryConfiguration;
    }

    public ChatServerConfiguration getChatServerConfiguration() {
        return chatServerConfiguration;
    }

    public SlingCountryConfiguration getSlingCountryConfiguration() {
        return slingCountryConfiguration;
    }

}
