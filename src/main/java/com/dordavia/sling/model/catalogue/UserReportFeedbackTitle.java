/*
 * A header row for a feedback report list. It always reports itself as a category to Item
 * consumers and carries a title plus a PROFICIENT (1) or IMPROVEMENT_NEEDED (0) flag.
 */
package com.dordavia.sling.model.catalogue;

import com.dordavia.sling.model.Item;

public class UserReportFeedbackTitle implements Item {

    String title;
    int type = IMPROVEMENT_NEEDED;
    public static final int PROFICIENT = 1;
    public static final int IMPROVEMENT_NEEDED = 0;

    public UserReportFeedbackTitle(String title, int type) {
        this.title = title;
        this.type = type;
    }

    @Override
    public boolean isCategory() {
        return true;
    }

    public String getTitle() {
        return title;
    }

    public int getType() {
        return type;
    }
}
