/*
 * Singleton that routes catalogue reads, saves, deletes and state changes to the single
 * CatalogueDao it owns, adding only a null check on saves.
 */
package com.dordavia.sling.database;

import com.dordavia.sling.model.catalogue.Catalogue;

import java.util.ArrayList;
import java.util.List;

public class CatalogueManager {

    private static final CatalogueManager instance = new CatalogueManager();

    private CatalogueDao catalogueDao = new CatalogueDao();

    private CatalogueManager(){

    }

    public static CatalogueManager getInstance(){
        return instance;
    }

    public ArrayList<Catalogue> getCatalogues(){
        return catalogueDao.getUserCatalogues();
    }

    /**
     * Saved catalogues come from the DAO's premium-user query, not the general user query used by
     * getCatalogues.
     */
    public ArrayList<Catalogue> getSavedCatalogues(){
        return catalogueDao.getPremiumUserCatalogues();
    }


    public void saveCatalogues(List<Catalogue> catalogues){
        // A null list is ignored and the DAO is not called.
        if(catalogues!=null){
            catalogueDao.insertCatalogues(catalogues);
        }
    }

    public void deleteCatalogue(String userName){
        catalogueDao.deleteCatalogues(userName);
    }

    public Catalogue getCatalogue(int catalogueId){
        return catalogueDao.getCatalogue(catalogueId);
    }

    /**
     * The flag is handed to the DAO's bots-fetch-required update for that catalogue id.
     */
    public void setCatalogueState(int catalogueId, boolean isBotsFetchRequired){
        catalogueDao.updateBotsFetchListRequired(catalogueId, isBotsFetchRequired);
    }

}
