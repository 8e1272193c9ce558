// Stands in for the support SDK's support controller (the SDK is not served): it hands on a typed field's
// value, trimmed, and opens the conversation in its container once user setup ends.
package com.helpshift.support.controllers;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.helpshift.support.conversation.ConversationFragment;

public class SupportController {
    private final FragmentManager fragmentManager;
    private final int containerId;

    public SupportController(FragmentManager fragmentManager, int containerId) {
        this.fragmentManager = fragmentManager;
        this.containerId = containerId;
    }

    public void submitField(String fieldType, String value, InputListener listener) {
        listener.onInput(value.trim());
    }

    public void onUserSetupFinished() {
        showConversation();
    }

    public void onUserSetupSkipped() {
        showConversation();
    }

    private void showConversation() {
        fragmentManager.beginTransaction().replace(containerId, ConversationFragment.newInstance(new Bundle())).commit();
    }

    public interface InputListener {
        void onInput(String input);
    }
}
