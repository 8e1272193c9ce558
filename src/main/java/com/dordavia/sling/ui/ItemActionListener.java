/*
 * Callback that receives a list item's action as a view id and an object.
 */
package com.dordavia.sling.ui;

public interface ItemActionListener {
    void onItemAction(int viewId, Object object);
}
