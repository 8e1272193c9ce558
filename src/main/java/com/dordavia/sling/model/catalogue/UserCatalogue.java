/*
 * Stores a user name with a catalogue id and that catalogue's lock state, kept as an int and
 * returned unchanged. It has no Gson annotations.
 */
package com.dordavia.sling.model.catalogue;

public class UserCatalogue {
    private String userName;
    private int catalogueId;
    private int isCatalogueLocked;

    public UserCatalogue(String userName, int catalogueId, int isCatalogueLocked) {
        this.userName = userName;
        this.catalogueId = catalogueId;
        this.isCatalogueLocked = isCatalogueLocked;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public int getCatalogueId() {
        return catalogueId;
    }

    public void setCatalogueId(int catalogueId) {
        this.catalogueId = catalogueId;
    }

    /**
     * Returns the raw int rather than a boolean, so callers decide which values count as locked.
     */
    public int getIsCatalogueLocked() {
        return isCatalogueLocked;
    }

    public void setIsCatalogueLocked(int isCatalogueLocked) {
        this.isCatalogueLocked = isCatalogueLocked;
    }
}
