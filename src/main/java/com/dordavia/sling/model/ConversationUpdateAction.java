/*
 * Pairs an action name with an arbitrary value, serialized as "action" and "value" so one class
 * can carry updates of different types.
 */
package com.dordavia.sling.model;

import com.google.gson.annotations.SerializedName;

/**
 * This class holds a conversation update action and its value.<br/>
 *
 */

public class ConversationUpdateAction {

    @SerializedName("action")
    private String mAction;

    /**
     * Declared as Object. Gson writes the runtime type, but reading back into Object gives generic
     * types. For example, a value of 5 returns as the Double 5.0 and an object returns as a map,
     * so callers must cast or convert.
     */
    @SerializedName("value")
    private Object mValue;

    public String getAction() {
        return mAction;
    }

    public void setValue(Object value) {
        mValue = value;
    }

    public Object getValue() {
        return mValue;
    }

    public void setAction(String action) {
        this.mAction = action;
    }

    public ConversationUpdateAction(String action, Object value) {
        this.mAction = action;
        this.mValue  = value;
    }
}
