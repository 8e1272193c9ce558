/*
 * An eagerly created singleton that forwards add, lookup and clear to one UserCatalogueData. clear
 * runs deleteAll, which also removes the catalogues through CatalogueManager.
 */
package com.dordavia.sling.database;

import com.dordavia.sling.model.catalogue.UserCatalogue;

public class UserCatalogueStore {

    private static final UserCatalogueStore instance = new UserCatalogueStore();

    private UserCatalogueData catalogueData;

    private UserCatalogueStore(){
        catalogueData = new UserCatalogueData();
    }

    public static UserCatalogueStore getInstance(){
        return instance;
    }

    public boolean add(UserCatalogue catalogue){
        return catalogueData.add(catalogue);
    }

    public UserCatalogue getCatalogue(int id){
        return catalogueData.getCatalogue(id);
    }

    public void clear() {
        catalogueData.deleteAll();
    }
}
