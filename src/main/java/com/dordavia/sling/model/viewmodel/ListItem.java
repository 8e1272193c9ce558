/*
 * Same shape as CatalogueListItem: an integer row type paired with an untyped view model for lists
 * with mixed rows.
 */
package com.dordavia.sling.model.viewmodel;

public class ListItem {

    private int itemType = -1;
    private Object viewModel;

    public ListItem(int itemType, Object viewModel) {
        this.itemType = itemType;
        this.viewModel = viewModel;
    }

    public int getItemType() {
        return itemType;
    }

    public Object getViewModel() {
        return viewModel;
    }
}
