// Stands in for the support SDK's reply request (the SDK is not served): the kind of answer an agent
// message asks for.
package com.helpshift.conversation.model.chat.input;

public class ReplyItem {
}
