/*
 * Reads and writes single user preference values, all kept in the one UserPrefs record held by
 * UserPrefsStore. Each getter returns a fixed default when no record is stored: 0, false, or "hi"
 * for the language code. Each setter reads the record, creates a fresh one for the current user
 * name from UtterUserStore if none exists, changes one field and saves the whole record back. Some
 * flags are stored as int 1/0 and others as booleans, and the getters compare each one
 * accordingly.
 */
package com.dordavia.sling.config;

import com.dordavia.sling.database.UserPrefsStore;
import com.dordavia.sling.database.UtterUserStore;
import com.dordavia.sling.model.UserPrefs;
import com.dordavia.sling.util.StringUtils;

public class UserPrefsController {

    /**
     * The instance is created eagerly. The class has no fields of its own, so every call goes back
     * to UserPrefsStore for the current record.
     */
    private static final UserPrefsController instance = new UserPrefsController();

    public static UserPrefsController getInstance() {
        return instance;
    }

    private UserPrefsController() {
    }

    /**
     * Returns 0 when no prefs record exists, so callers cannot tell "never set" apart from a
     * stored 0.
     */
    public long getCatalogueDataTs() {
        UserPrefsStore userPrefsStore = UserPrefsStore.getInstance();
        UserPrefs prefs = userPrefsStore.getPrefs();
        if (prefs == null) {
            return 0;
        }
        return prefs.getCatalogueDataTS();
    }

    /**
     * Every setter follows this read-modify-save pattern. The whole record it read is saved back,
     * so each other field keeps the value it had at the time of that read.
     */
    public void setCatalogueDataTs(long catalogueDataTs) {
        UserPrefsStore userPrefsStore = UserPrefsStore.getInstance();
        UserPrefs prefs = userPrefsStore.getPrefs();
        if (prefs == null) {
            // A new record is keyed by the current self user name. If that name is not set yet,
            // the record is created with whatever UtterUserStore returns.
            prefs = new UserPrefs(UtterUserStore.getInstance().getSelfUserName());
        }
        prefs.setCatalogueDataTS(catalogueDataTs);
        userPrefsStore.savePrefs(prefs);
    }

    public void setFreeSessionsInfoSeen(boolean flag) {
        UserPrefsStore userPrefsStore = UserPrefsStore.getInstance();
        UserPrefs prefs = userPrefsStore.getPrefs();
        if (prefs == null) {
            prefs = new UserPrefs(UtterUserStore.getInstance().getSelfUserName());
        }
        // Stored as an int, so true is saved as 1 and false as 0.
        prefs.setIsFreeSessionsInfoSeen(flag ? 1 : 0);
        userPrefsStore.savePrefs(prefs);
    }


    public void setTranslationLanguageCode(String translationLanguageCode) {
        UserPrefsStore userPrefsStore = UserPrefsStore.getInstance();
        UserPrefs prefs = userPrefsStore.getPrefs();
        if (prefs == null) {
            prefs = new UserPrefs(UtterUserStore.getInstance().getSelfUserName());
        }
        prefs.setTranslationLanguageCode(translationLanguageCode);
        userPrefsStore.savePrefs(prefs);
    }

    /**
     * Falls back to "hi" when there is no record or the stored code is null or empty. This value
     * is what searchWord in TranslationController sends as the target language.
     */
    public String getTranslationLanguageCode() {
        UserPrefsStore userPrefsStore = UserPrefsStore.getInstance();
        UserPrefs prefs = userPrefsStore.getPrefs();
        if (prefs == null || StringUtils.isNullOrEmpty(prefs.getTranslationLanguageCode())) {
            return "hi";
        }
        return prefs.getTranslationLanguageCode();
    }


    public void setDefaultTranslationLanguageSet(boolean flag) {
        UserPrefsStore userPrefsStore = UserPrefsStore.getInstance();
        UserPrefs prefs = userPrefsStore.getPrefs();
        if (prefs == null) {
            prefs = new UserPrefs(UtterUserStore.getInstance().getSelfUserName());
        }
        prefs.setIsDefaultTranslationLanguageSet(flag ? 1 : 0);
        userPrefsStore.savePrefs(prefs);
    }

    /**
     * True only when the stored int is exactly 1. A missing record or any other value, such as 0
     * or 2, gives false.
     */
    public boolean isDefaultTranslationLanguageSet() {

        UserPrefsStore userPrefsStore = UserPrefsStore.getInstance();
        UserPrefs prefs = userPrefsStore.getPrefs();
        return !(prefs == null || prefs.getIsDefaultTranslationLanguageSet() != 1);
    }

    /**
     * The raw int is stored as given. isUserCatalogueSubscription only treats 1 as subscribed.
     */
    public void setUserCatalogueSubscription(int selfCatalogueSubscription) {
        UserPrefsStore userPrefsStore = UserPrefsStore.getInstance();
        UserPrefs prefs = UserPrefsStore.getInstance().getPrefs();
        if (prefs == null) {
            prefs = new UserPrefs(UtterUserStore.getInstance().getSelfUserName());
        }
        prefs.setIsUserCatalogueSubscription(selfCatalogueSubscription);
        userPrefsStore.savePrefs(prefs);
    }

    public boolean isUserCatalogueSubscription() {
        UserPrefsStore userPrefsStore = UserPrefsStore.getInstance();
        UserPrefs prefs = userPrefsStore.getPrefs();
        return !(prefs == null || prefs.getIsUserCatalogueSubscription() != 1);
    }

    /**
     * The int is stored unchanged. isExpertChatEnabled reports true only for 1.
     */
    public void setExpertChatEnabled(int expertChatEnabledFlag) {
        UserPrefsStore userPrefsStore = UserPrefsStore.getInstance();
        UserPrefs prefs = UserPrefsStore.getInstance().getPrefs();
        if (prefs == null) {
            prefs = new UserPrefs(UtterUserStore.getInstance().getSelfUserName());
        }
        prefs.setIsExpertChatEnabled(expertChatEnabledFlag);
        userPrefsStore.savePrefs(prefs);
    }

    public boolean isExpertChatEnabled() {
        UserPrefsStore userPrefsStore = UserPrefsStore.getInstance();
        UserPrefs prefs = userPrefsStore.getPrefs();
        return !(prefs == null || prefs.getIsExpertChatEnabled() != 1);
    }

    /**
     * Reports whether a non-blank code is actually stored. It can be false while
     * getTranslationLanguageCode still returns the "hi" default.
     */
    public boolean hasTranslationLanguageCode() {
        UserPrefsStore userPrefsStore = UserPrefsStore.getInstance();
        UserPrefs prefs = userPrefsStore.getPrefs();
        return !(prefs == null || !StringUtils.isNotBlank(prefs.getTranslationLanguageCode()));
    }

    public void setUtterLiveChatEnabled(boolean utterLiveChatEnabled) {
        UserPrefsStore userPrefsStore = UserPrefsStore.getInstance();
        UserPrefs prefs = UserPrefsStore.getInstance().getPrefs();
        if (prefs == null) {
            prefs = new UserPrefs(UtterUserStore.getInstance().getSelfUserName());
        }
        prefs.setUtterLiveChatEnabled(utterLiveChatEnabled);
        userPrefsStore.savePrefs(prefs);
    }

    /**
     * False when no record exists; otherwise it returns the stored boolean.
     */
    public boolean isUtterLiveChatEnabled() {
        UserPrefsStore userPrefsStore = UserPrefsStore.getInstance();
        UserPrefs prefs = userPrefsStore.getPrefs();
        return !(prefs == null || !prefs.isUtterLiveChatEnabled());
    }

    public void setPaidUser(boolean isPaidUser) {
        UserPrefsStore userPrefsStore = UserPrefsStore.getInstance();
        UserPrefs prefs = UserPrefsStore.getInstance().getPrefs();
        if (prefs == null) {
            prefs = new UserPrefs(UtterUserStore.getInstance().getSelfUserName());
        }
        prefs.setPaidUser(isPaidUser);
        userPrefsStore.savePrefs(prefs);
    }

    public void setPaidUserEver(boolean isPaidUserEver) {
        UserPrefsStore userPrefsStore = UserPrefsStore.getInstance();
        UserPrefs prefs = UserPrefsStore.getInstance().getPrefs();
        if (prefs == null) {
            prefs = new UserPrefs(UtterUserStore.getInstance().getSelfUserName());
        }
        prefs.setPaidUserEver(isPaidUserEver);
        userPrefsStore.savePrefs(prefs);
    }

    /**
     * isPaidUser and isPaidUserEver are separate stored flags, and nothing here keeps them
     * consistent with each other.
     */
    public boolean isPaidUser() {
        UserPrefsStore userPrefsStore = UserPrefsStore.getInstance();
        UserPrefs prefs = userPrefsStore.getPrefs();
        return !(prefs == null || !prefs.isPaidUser());
    }

    public boolean isPaidUserEver() {
        UserPrefsStore userPrefsStore = UserPrefsStore.getInstance();
        UserPrefs prefs = userPrefsStore.getPrefs();
        return !(prefs == null || !prefs.isPaidUserEver());
    }

    public boolean isUtterNotificationsEnabled() {
        UserPrefsStore userPrefsStore = UserPrefsStore.getInstance();
        UserPrefs prefs = userPrefsStore.getPrefs();
        return !(prefs == null || !prefs.isUtterNotificationsEnabled());
    }

    public void setUtterNotificationsEnabled(boolean notificationsEnabled) {
        UserPrefsStore userPrefsStore = UserPrefsStore.getInstance();
        UserPrefs prefs = UserPrefsStore.getInstance().getPrefs();
        if (prefs == null) {
            prefs = new UserPrefs(UtterUserStore.getInstance().getSelfUserName());
        }
        prefs.setUtterNotificationsEnabled(notificationsEnabled);
        userPrefsStore.savePrefs(prefs);
    }

    public void setShowShareDialog(boolean showShareDialog) {
        UserPrefsStore userPrefsStore = UserPrefsStore.getInstance();
        UserPrefs prefs = UserPrefsStore.getInstance().getPrefs();
        if (prefs == null) {
            prefs = new UserPrefs(UtterUserStore.getInstance().getSelfUserName());
        }
        prefs.setShowShareDialog(showShareDialog);
        userPrefsStore.savePrefs(prefs);
    }

    /**
     * The show and enabled share-dialog flags are stored separately, each with its own getter and
     * setter.
     */
    public boolean isShowShareDialog() {
        UserPrefsStore userPrefsStore = UserPrefsStore.getInstance();
        UserPrefs prefs = userPrefsStore.getPrefs();
        return !(prefs == null || !prefs.showShareDialog());

    }

    public void setShareDialogEnabled(boolean shareDialogEnabled) {
        UserPrefsStore userPrefsStore = UserPrefsStore.getInstance();
        UserPrefs prefs = UserPrefsStore.getInstance().getPrefs();
        if (prefs == null) {
            prefs = new UserPrefs(UtterUserStore.getInstance().getSelfUserName());
        }
        prefs.setIsShareDialogEnabled(shareDialogEnabled);
        userPrefsStore.savePrefs(prefs);
    }

    public boolean isShareDialogEnabled() {
        UserPrefsStore userPrefsStore = UserPrefsStore.getInstance();
        UserPrefs prefs = userPrefsStore.getPrefs();
        return !(prefs == null || !prefs.isShareDialogEnabled());
    }

    public void setPostPaymentBotCount(int postPaymentBotCount) {
        UserPrefsStore userPrefsStore = UserPrefsStore.getInstance();
        UserPrefs prefs = UserPrefsStore.getInstance().getPrefs();
        if (prefs == null) {
            prefs = new UserPrefs(UtterUserStore.getInstance().getSelfUserName());
        }
        prefs.setPostPaymentBotCount(postPaymentBotCount);
        userPrefsStore.savePrefs(prefs);
    }

    /**
     * Like getCatalogueDataTs, this returns 0 both for a missing record and for a stored 0.
     */
    public int getPostPaymentBotCount() {
        UserPrefsStore userPrefsStore = UserPrefsStore.getInstance();
        UserPrefs prefs = userPrefsStore.getPrefs();
        if (prefs == null) {
            return 0;
        }
        return prefs.getPostPaymentBotCount();
    }

}
