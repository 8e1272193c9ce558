// Stand-in for Answers' CustomEvent (com.crashlytics.android is not served).
package com.crashlytics.android.answers;

public class CustomEvent extends AnswersEvent<CustomEvent> {
    private final String name;

    public CustomEvent(String eventName) {
        name = eventName;
    }

    @Override
    public String getName() {
        return name;
    }
}
