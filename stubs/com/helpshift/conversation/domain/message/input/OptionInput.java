// Stands in for the support SDK's option input (the SDK is not served): the options an agent offers,
// which the reply box shows in place of typed input.
package com.helpshift.conversation.domain.message.input;

import com.helpshift.conversation.model.chat.input.ReplyItem;

import java.util.ArrayList;
import java.util.List;

public class OptionInput extends ReplyItem {
    public String header;
    public final List<Option> options = new ArrayList<>();
    public boolean required;
    public String skipLabel;

    public static class Option {
        public final String title;

        public Option(String title) {
            this.title = title;
        }
    }
}
