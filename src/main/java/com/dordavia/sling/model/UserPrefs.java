/*
 * Mutable holder of one user's preference and status flags, keyed by the name given to the
 * constructor, with no logic beyond getters and setters. Every other field starts at Java's
 * default of 0, false or null until its setter runs. Some yes/no flags are stored as ints and
 * others as booleans, so callers must use the matching type, and the int flags hold whatever codes
 * callers write.
 */
package com.dordavia.sling.model;

public class UserPrefs {

    private String name;
    private int isFreeSessionsInfoSeen;
    private long catalogueDataTS;
    private String translationLanguageCode;
    /**
     * Backs the getIsDefaultTranslationLanguageSet and setIsDefaultTranslationLanguageSet
     * accessors; the field and accessor names differ, so search for both when changing it.
     */
    private int isTranslationLanguageSet;
    private int isUserCatalogueSubscription;
    private int isExpertChatEnabled;
    /**
     * A boolean, unlike the int-coded isExpertChatEnabled; its accessors drop the "is" from the
     * field name in the setter and keep it in the getter.
     */
    private boolean isUtterLiveChatEnabled;
    private boolean isPaidUser;
    private boolean isPaidUserEver;
    private boolean isUtterNotificationsEnabled;
    private int postPaymentBotCount;
    /**
     * showShareDialog and isShareDialogEnabled are separate fields with separate setters, so
     * writing one leaves the other unchanged.
     */
    private boolean showShareDialog;
    private boolean isShareDialogEnabled;

    public UserPrefs(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getIsFreeSessionsInfoSeen() {
        return isFreeSessionsInfoSeen;
    }

    public void setIsFreeSessionsInfoSeen(int isFreeSessionsInfoSeen) {
        this.isFreeSessionsInfoSeen = isFreeSessionsInfoSeen;
    }

    public long getCatalogueDataTS() {
        return catalogueDataTS;
    }

    public void setCatalogueDataTS(long catalogueDataTS) {
        this.catalogueDataTS = catalogueDataTS;
    }

    public String getTranslationLanguageCode() {
        return translationLanguageCode;
    }

    public void setTranslationLanguageCode(String translationLanguageCode) {
        this.translationLanguageCode = translationLanguageCode;
    }

    public int getIsDefaultTranslationLanguageSet() {
        return isTranslationLanguageSet;
    }

    public void setIsDefaultTranslationLanguageSet(int isDefaultLanguageSet) {
        this.isTranslationLanguageSet = isDefaultLanguageSet;
    }

    public int getIsUserCatalogueSubscription() {
        return isUserCatalogueSubscription;
    }

    public void setIsUserCatalogueSubscription(int isUserCatalogueSubscription) {
        this.isUserCatalogueSubscription = isUserCatalogueSubscription;
    }

    public int getIsExpertChatEnabled() {
        return isExpertChatEnabled;
    }

    public void setIsExpertChatEnabled(int isExpertChatEnabled) {
        this.isExpertChatEnabled = isExpertChatEnabled;
    }

    public boolean isUtterLiveChatEnabled() {
        return isUtterLiveChatEnabled;
    }

    public void setUtterLiveChatEnabled(boolean utterLiveChatEnabled) {
        isUtterLiveChatEnabled = utterLiveChatEnabled;
    }

    public boolean isPaidUser() {
        return isPaidUser;
    }

    public void setPaidUser(boolean paidUser) {
        isPaidUser = paidUser;
    }

    public boolean isPaidUserEver() {
        return isPaidUserEver;
    }

    public void setPaidUserEver(boolean paidUserEver) {
        isPaidUserEver = paidUserEver;
    }

    public boolean isUtterNotificationsEnabled() {
        return isUtterNotificationsEnabled;
    }

    public void setUtterNotificationsEnabled(boolean utterNotificationsEnabled) {
        isUtterNotificationsEnabled = utterNotificationsEnabled;
    }

    /**
     * Named like the field, without a get or is prefix, so JavaBeans-style introspection that
     * expects those prefixes will not treat it as a property getter.
     */
    public boolean showShareDialog() {
        return showShareDialog;
    }

    public void setShowShareDialog(boolean showShareDialog) {
        this.showShareDialog = showShareDialog;
    }

    public int getPostPaymentBotCount() {
        return postPaymentBotCount;
    }

    public void setPostPaymentBotCount(int postPaymentBotCount) {
        this.postPaymentBotCount = postPaymentBotCount;
    }

    public boolean isShareDialogEnabled() {
        return isShareDialogEnabled;
    }

    public void setIsShareDialogEnabled(boolean isShareDialogEnabled) {
        this.isShareDialogEnabled = isShareDialogEnabled;
    }
}
