// Stands in for the support SDK's form attachment state (the SDK is not served): the attached file, whose
// key is its path, and whether attaching is allowed.
package com.helpshift.widget;

import com.helpshift.model.MessageRef;

public class AttachmentWidget extends Widget {
    private MessageRef attachment;
    private boolean enabled = true;

    public MessageRef getAttachment() {
        return attachment;
    }

    public void setAttachment(MessageRef attachment) {
        this.attachment = attachment;
        notifyChanged();
    }

    public String getPath() {
        return attachment == null ? null : attachment.key;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        notifyChanged();
    }
}
