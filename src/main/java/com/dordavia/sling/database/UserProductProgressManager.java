/*
 * Singleton entry point to product progress storage that forwards each call to one
 * UserProductProgressDao and guards only inserts.
 */
package com.dordavia.sling.database;

import com.dordavia.sling.model.UserProductProgress;

import java.util.ArrayList;

public class UserProductProgressManager {

    private static final UserProductProgressManager instance = new UserProductProgressManager();
    private UserProductProgressDao dao = new UserProductProgressDao();

    private UserProductProgressManager(){

    }

    public static UserProductProgressManager getInstance(){
        return instance;
    }

    public long saveProgress(UserProductProgress progress){
        // The row is written only when catalogue, category and product ids are all other than -1;
        // otherwise nothing is stored and -1 is returned, the same value a failed insert gives.
        if(progress.getCatalogueId() != -1 && progress.getCategoryId() != -1 && progress.getProductId() != -1) {
            return dao.insertProgress(progress);
        }
        return -1;
    }

    /**
     * Updates have no -1 guard and go straight to the DAO.
     */
    public long updateProgress(UserProductProgress progress){
        return dao.updateProgress(progress);
    }

    public int getCurrentProgress(){
        return dao.getCurrentProgress();
    }

    /**
     * Yields -1 for a missing record, whereas getCurrentProgress yields 0.
     */
    public int getProgress(int productId, int categoryId, int catalogueId){
        return dao.getProgress2(productId, categoryId, catalogueId);
    }

    public ArrayList<UserProductProgress> getCatalogueProgresses(int catalogueId){
        return dao.getCatalogueProgresses(catalogueId);
    }

    public UserProductProgress getProgressRecord(int productId, int categoryId, int catalogueId){
        return dao.getProductProgress(productId, categoryId, catalogueId);
    }

}
