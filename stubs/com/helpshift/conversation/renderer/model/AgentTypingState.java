// Stands in for the support SDK's agent-typing state (the SDK is not served).
package com.helpshift.conversation.renderer.model;

public enum AgentTypingState {
    NONE,
    TYPING
}
