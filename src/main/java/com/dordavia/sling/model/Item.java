/*
 * Lets a list hold mixed entries and ask each one whether it is a category.
 */
package com.dordavia.sling.model;

public interface Item {
    boolean isCategory();
}
