/*
 * Pairs an int message value with a condition string and a lock flag. All three are fixed at
 * construction because there are no setters.
 */
package com.dordavia.sling.model.catalogue;

public class HelpItem {
    String condition;
    int msgRes;
    boolean showLock;

    public boolean isLocked() {
        return showLock;
    }

    public String getCondition() {
        return condition;
    }

    public HelpItem(int msgRes, String condition, boolean showLock) {
        this.msgRes = msgRes;
        this.condition = condition;
        this.showLock = showLock;
    }

    public int getMessageRes() {
        return msgRes;
    }
}
