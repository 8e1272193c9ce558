// Stands in for the support SDK's row of options the user picks from (the SDK is not served).
package com.helpshift.conversation.domain.message;

import com.helpshift.conversation.domain.message.input.OptionInput;

public class SelectableOptionMessage extends ConversationItem {
    public final OptionInput input;

    public SelectableOptionMessage(OptionInput input, long epochTime) {
        super(null, epochTime);
        this.input = input;
    }
}
