// Stands in for the support SDK's date separator (the SDK is not served).
package com.helpshift.conversation.domain.message;

import java.text.DateFormat;
import java.util.Date;

public class DateMessage extends SystemMessage {
    public final boolean isFirstMessage;

    public DateMessage(String dateString, long epochTime, boolean isFirstMessage) {
        super(dateString, epochTime);
        this.isFirstMessage = isFirstMessage;
    }

    public String getDateText() {
        return DateFormat.getDateInstance(DateFormat.LONG).format(new Date(epochTime));
    }
}
