// Stand-in for Answers (com.crashlytics.android is not served): records the events the app logs.
package com.crashlytics.android.answers;

import java.util.ArrayList;
import java.util.List;

public class Answers {
    /**
     * Unlike the real kit, which is fetched from Fabric once Fabric is set up, this single
     * instance exists from class load.
     */
    private static final Answers instance = new Answers();
    private final List<AnswersEvent> events = new ArrayList<>();

    public static Answers getInstance() {
        return instance;
    }

    public synchronized void logSignUp(SignUpEvent event) {
        events.add(event);
    }

    public synchronized void logLogin(LoginEvent event) {
        events.add(event);
    }

    public synchronized void logPurchase(PurchaseEvent event) {
        events.add(event);
    }

    public synchronized void logCustom(CustomEvent event) {
        events.add(event);
    }

    public synchronized List<AnswersEvent> getEvents() {
        return new ArrayList<>(events);
    }
}
