/*
 * Pairs an integer row type with an untyped view model, so one list can carry rows of different
 * kinds.
 */
package com.dordavia.sling.model.viewmodel;

public class CatalogueListItem {

    private int itemType = -1;
    private Object viewModel;

    public CatalogueListItem(int itemType, Object viewModel) {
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
