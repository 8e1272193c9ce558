package com.dordavia.sling.util;

import android.app.Activity;
import android.content.Intent;

import com.dordavia.sling.ui.ScrHelp;
import com.helpshift.conversation.controller.ConversationController;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The help and support wrapper: help and FAQ pages, the support conversation, and the events
 * and push token that go with it. Help, FAQ and the conversation all open the support conversation
 * screen; a support session is active once its conversation has started.
 */
public class Analytics {

    private static final Analytics instance = new Analytics();
    private static String pushToken;
    private boolean initialized;
    private boolean tracking;
    private final ArrayList<String> events = new ArrayList<>();

    public static Analytics getInstance() {
        return instance;
    }

    public static void setPushToken(String token) {
        pushToken = token;
    }

    public void initialize() {
        initialized = true;
    }

    /**
     * Starts with a signed-in user and ends at sign-out.
     */
    public void startTracking() {
        // Before initialize() this leaves tracking off, so a sign-in that comes first records
        // nothing until startTracking is called again.
        tracking = initialized;
    }

    public void stopTracking() {
        tracking = false;
        // Events logged so far are dropped, not kept for the next session.
        flush();
    }

    public boolean isEnabled() {
        return tracking;
    }

    public boolean isSessionActive() {
        return ConversationController.getInstance().getActiveConversation().conversationId != null;
    }

    public void logEvent(String name) {
        if (tracking) {
            // Names are only collected while tracking; calls at other times are lost, not queued.
            events.add(name);
        }
    }

    public void flush() {
        events.clear();
    }

    public void openHelp(Activity activity, String faqSectionId, String title, String prefillText, HashMap<String, Object> metadata) {
        openConversation(activity, title, prefillText, metadata);
    }

    public void openConversation(Activity activity, String title, String prefillText, HashMap<String, Object> metadata) {
        Intent intent = new Intent(activity, ScrHelp.class);
        intent.putExtra("EXTRA_TITLE", title);
        intent.putExtra("EXTRA_PREFILL_TEXT", prefillText);
        // The map is put as a Serializable extra, so every value in it must be serializable too.
        intent.putExtra("EXTRA_METADATA", metadata);
        activity.startActivity(intent);
    }
}
