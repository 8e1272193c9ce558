// Stands in for the support SDK's agent message with suggestions (the SDK is not served).
package com.helpshift.conversation.domain.message;

import java.util.ArrayList;
import java.util.List;

public class SuggestionsMessage extends AdminTextMessage {
    public final List<SuggestionItem> suggestions = new ArrayList<>();

    public SuggestionsMessage(String body, long epochTime, String authorName) {
        super(body, epochTime, authorName);
    }

    public static class SuggestionItem {
        public final String title;
        public final String id;
        public final String language;

        public SuggestionItem(String title, String id, String language) {
            this.title = title;
            this.id = id;
            this.language = language;
        }
    }
}
