/*
 * Wraps the premium catalogue view models and enables see-all when there are more than two; the
 * flag is set once from the constructor's list, and a null list throws.
 */
package com.dordavia.sling.model.viewmodel;

import java.util.ArrayList;

public class PremiumCataloguesViewModel {

    boolean isSeeAllEnabled;
    ArrayList<CatalogueViewModel> catalogueViewModels;

    public PremiumCataloguesViewModel(ArrayList<CatalogueViewModel> catalogueViewModels) {
        this.catalogueViewModels = catalogueViewModels;
        setSeeAllEnabled(catalogueViewModels.size() > 2);
    }

    public ArrayList<CatalogueViewModel> getCatalogueViewModels() {
        return catalogueViewModels;
    }

    public boolean isSeeAllEnabled() {
        return isSeeAllEnabled;
    }

    public void setSeeAllEnabled(boolean seeAllEnabled) {
        isSeeAllEnabled = seeAllEnabled;
    }
}
