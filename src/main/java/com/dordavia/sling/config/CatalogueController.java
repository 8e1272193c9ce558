/*
 * Keeps the locally stored course catalogue in step with the server and answers UI queries about
 * catalogues, categories, products, plans, chapters, trends and bot progress. A single eagerly
 * created instance registers itself on the EventBus. Fetch methods post requests tagged with a
 * request id, and eventNotify later receives the matching result under that same id. A successful
 * catalogue response is written into the catalogue, category, product and user-catalogue stores,
 * and then one topics request is sent per catalogue; each topics response is parsed on a
 * background task into chapters and trends and may queue bot downloads. Outcomes reach the UI
 * through ChatEventDispatcher, while flags and the current selection live in Preferences and
 * UserPrefsController.
 */
package com.dordavia.sling.config;

import android.content.Context;
import android.os.AsyncTask;

import com.common.framework.logging.Logger;
import com.core.framework.events.EventBus;
import com.core.framework.events.EventListener;
import com.dordavia.sling.UtterApp;
import com.dordavia.sling.database.BotScriptStore;
import com.dordavia.sling.database.CatalogueManager;
import com.dordavia.sling.database.CategoryManager;
import com.dordavia.sling.database.ChapterManager;
import com.dordavia.sling.database.DownloadManager2;
import com.dordavia.sling.database.PlanStore;
import com.dordavia.sling.database.ProductPlanMappingStore;
import com.dordavia.sling.database.ProductStore;
import com.dordavia.sling.database.TrendStore;
import com.dordavia.sling.database.UserCatalogueStore;
import com.dordavia.sling.database.UserProductProgressManager;
import com.dordavia.sling.database.UtterUserStore;
import com.dordavia.sling.network.ApiEndpoints;
import com.dordavia.sling.network.ApiResponse;
import com.dordavia.sling.network.LiveChatCommunicationController;
import com.dordavia.sling.network.RequestSender;
import com.dordavia.sling.network.WebServiceHttpRequest;
import com.dordavia.sling.network.WebServiceResult;
import com.dordavia.sling.ui.ChatEventDispatcher;
import com.dordavia.sling.util.AppLinks;
import com.dordavia.sling.util.Analytics;
import com.dordavia.sling.util.BackgroundHandler;
import com.dordavia.sling.util.JsonUtil;
import com.dordavia.sling.util.Preferences;
import com.dordavia.sling.util.StringUtils;
import com.dordavia.sling.model.DeviceTutorGroupResponse;
import com.dordavia.sling.model.GroupDetails;
import com.dordavia.sling.model.Plan;
import com.dordavia.sling.model.Trend;
import com.dordavia.sling.model.TrendCategory;
import com.dordavia.sling.model.UserProductProgress;
import com.dordavia.sling.model.catalogue.Catalogue;
import com.dordavia.sling.model.catalogue.CatalogueTopicsResponse;
import com.dordavia.sling.model.catalogue.Category;
import com.dordavia.sling.model.catalogue.Chapter;
import com.dordavia.sling.model.catalogue.DeviceCatalogueResponse;
import com.dordavia.sling.model.catalogue.GroupConfigResponse;
import com.dordavia.sling.model.catalogue.HelpItem;
import com.dordavia.sling.model.catalogue.PaymentReminderItem;
import com.dordavia.sling.model.catalogue.Product;
import com.dordavia.sling.model.catalogue.ProductChapter;
import com.dordavia.sling.model.catalogue.ProductPlanMapping;
import com.dordavia.sling.model.catalogue.SecondWalkthroughItem;
import com.dordavia.sling.model.catalogue.UnlockCourseResponse;
import com.dordavia.sling.model.catalogue.UserCatalogue;
import com.dordavia.sling.model.viewmodel.CatalogueViewModel;
import com.dordavia.sling.model.viewmodel.CategoryViewModel;
import com.dordavia.sling.model.viewmodel.ProductViewModel;
import com.dordavia.utter.mm.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * Every catalogue network result handled here arrives through eventNotify, so methods such as
 * fetchCatalogues only send a request and return; callers learn the outcome from the chat events
 * dispatched afterwards.
 */
public class CatalogueController implements EventListener {
    /**
     * Created eagerly when the class is initialized, so the constructor's bus registration runs
     * once, before any caller can send a request through this controller.
     */
    private static CatalogueController instance = new CatalogueController();

    /**
     * Held only in memory on the singleton. It starts at 0, is not persisted, and in this class
     * only the getter reads it.
     */
    private int pendingGroupId;

    public static CatalogueController getInstance() {
        return instance;
    }

    private CatalogueController() {
        registerListener();
    }

    /**
     * Sets priority 3 on the bus and then registers this listener with 1000; both values are
     * passed straight through to EventBus.
     */
    private void registerListener() {
        EventBus.getInstance().setPriority(3)
                .register(this, 1000);
    }

    /**
     * Returns an empty list instead of null when the manager has nothing stored, so
     * getFirstCatalogue and the empty-response branch of eventNotify can call isEmpty directly.
     */
    public ArrayList<Catalogue> getCatalogues() {
        ArrayList<Catalogue> catalogues = CatalogueManager.getInstance().getCatalogues();
        if (catalogues == null)
            return new ArrayList<>();
        else
            return catalogues;
    }

    /**
     * Sorts the manager's list in place so that premium catalogues come first: comparing o2
     * against o1 reverses Boolean order, in which false sorts before true. Collections.sort is
     * stable, so catalogues with the same premium flag keep their stored order. Example: stored [A
     * free, B premium, C free] becomes [B, A, C].
     */
    public ArrayList<CatalogueViewModel> getSortedCatalogueViewModels() {
        ArrayList<Catalogue> catalogueList = CatalogueManager.getInstance().getCatalogues();
        Collections.sort(catalogueList, new Comparator<Catalogue>() {
            @Override
            public int compare(Catalogue o1, Catalogue o2) {
                return Boolean.compare(o2.isPremiumCatalogue(), o1.isPremiumCatalogue());
            }
        });
        ArrayList<CatalogueViewModel> catList = new ArrayList<>();
        for (Catalogue cat : catalogueList) {
            catList.add(new CatalogueViewModel(cat));
        }
        return catList;
    }

    /**
     * Builds view models from getSavedCatalogues rather than getCatalogues, and keeps the
     * manager's order without sorting.
     */
    public ArrayList<CatalogueViewModel> getCatalogueViewModels() {
        ArrayList<Catalogue> catalogueList = CatalogueManager.getInstance().getSavedCatalogues();
        ArrayList<CatalogueViewModel> catList = new ArrayList<>();
        for (Catalogue cat : catalogueList) {
            catList.add(new CatalogueViewModel(cat));
        }
        return catList;
    }

    public ArrayList<CategoryViewModel> getCategoryViewModels(int catalogueId) {
        ArrayList<Category> catalogueList = CategoryManager.getInstance().getCategories(catalogueId);
        ArrayList<CategoryViewModel> catList = new ArrayList<>();
        for (Category cat : catalogueList) {
            catList.add(new CategoryViewModel(cat));
        }
        return catList;
    }

    /**
     * Products are looked up by category alone. The catalogue id and the lock and premium flags
     * are copied into every view model so that each row carries its catalogue context.
     */
    public ArrayList<ProductViewModel> getProductViewModels(int catalogueId, int categoryId, boolean isCatalogueLocked, boolean isPremium) {
        ArrayList<Product> productList = ProductStore.getInstance().getProductsByCategory(categoryId);
        ArrayList<ProductViewModel> productViewModelList = new ArrayList<>();
        for (Product item : productList) {
            productViewModelList.add(new ProductViewModel(item, catalogueId, categoryId, isCatalogueLocked, isPremium));
        }
        return productViewModelList;
    }

    /**
     * Default users fetch their catalogues directly, while other users are routed to
     * LoginController.fetchGroupsForTutor instead of calling fetchCatalogues here.
     */
    public void refreshCatalogues() {
        if (UtterApp.isDefaultUserType) {
            fetchCatalogues();
        } else {
            LoginController.getInstance().fetchGroupsForTutor();
        }
    }

    /**
     * Posts the catalogue request that eventNotify handles under id 9149 for default users or 9158
     * for others. The stored catalogue timestamp is sent with it, and the success handler replaces
     * it with the response's timestamp, so each later request carries the value from the last
     * successful fetch.
     */
    public void fetchCatalogues() {
        // Without a user name there is nothing to send, so the method returns before building any
        // request.
        if (StringUtils.isNullOrEmpty(UtterUserStore.getInstance().getSelfUserName())) {
            Logger.log(3, "CatalogueController", "Cancelling catalogue update since user not set");
            return;
        }

        String json = "";
        long timeStamp = UserPrefsController.getInstance().getCatalogueDataTs();
        int requestId;
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json");
        if (UtterApp.isDefaultUserType) {
            json = JsonUtil.toJson(JsonUtil.createJsonObjectFromArrays(new String[]{"userName", "timeStamp"},
                    new String[]{UtterUserStore.getInstance().getSelfUserName(), timeStamp + ""}));
            requestId = 9149;
            RequestSender.sendPostRequestDefault(ApiEndpoints.Endpoint.POST_GET_CATALOGUES.getUrl(), json, headers, requestId, false);
        } else {
            // Non-default users need a group id, which is taken from the first entry of the tutor
            // groups JSON in preferences. If that preference is empty or lists no groups, no
            // request is sent and only the log line below runs, with an empty body.
            requestId = 9158;
            String tutorGroupsListStrJson = Preferences.getInstance().getString("TUTOR_GROUPS_LIST", "");
            List<GroupDetails> tutorGroups = null;
            if (!StringUtils.isNullOrEmpty(tutorGroupsListStrJson)) {
                DeviceTutorGroupResponse respList = JsonUtil.fromJson(tutorGroupsListStrJson, DeviceTutorGroupResponse.class);
                tutorGroups = respList.getGroups();
            }
            if (tutorGroups != null && !tutorGroups.isEmpty()) {
                json = JsonUtil.toJson(JsonUtil.createJsonObjectFromArrays(new String[]{"userName", "groupID", "timeStamp"},
                        new String[]{UtterUserStore.getInstance().getSelfUserName(), tutorGroups.get(0).getGroupId() + "", timeStamp + ""}));
                RequestSender.sendPostRequestDefault(ApiEndpoints.Endpoint.POST_GET_CATALOGUES_FOR_USERNAME.getUrl(), json, headers, requestId, false);
            }
        }

        // Logs the request body; json stays empty when no request was built.
        Logger.log(6, "CatalogueController", "updateCatalogue " + json);

    }

    /**
     * Requests the topics of one catalogue. The id is inserted into the endpoint URL with
     * String.format, and the form body is null. The response returns to eventNotify as 9180 and is
     * parsed by SaveCatalogueTopicsTask.
     */
    public void fetchCatalogueTopics(int catalogueId) {
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json");
        RequestSender.sendFormRequestDefault(String.format(ApiEndpoints.Endpoint.GET_CATALOGUE_TOPICS.getUrl(), catalogueId),
                null, headers, 9180, false);
    }

    /**
     * Decodes the tutor groups JSON from preferences and returns the first group's id, or -1 when
     * the preference is empty or lists no groups.
     */
    public int getTutorGroupId(int index) {
        String tutorGroupsListStrJson = Preferences.getInstance().getString("TUTOR_GROUPS_LIST", "");
        List<GroupDetails> tutorGroups = null;
        if (!StringUtils.isNullOrEmpty(tutorGroupsListStrJson)) {
            DeviceTutorGroupResponse respList = JsonUtil.fromJson(tutorGroupsListStrJson, DeviceTutorGroupResponse.class);
            tutorGroups = respList.getGroups();
        }
        if (tutorGroups == null || tutorGroups.isEmpty()) {
            return -1;
        }
        else
            return tutorGroups.get(0).getGroupId();
    }

    /**
     * Runs only for non-default users who have a user name. It sends the same request as the tutor
     * path of fetchCatalogues, under id 9158, but with group id 26 in place of a stored group, so
     * its response goes through the same handler in eventNotify.
     */
    public void fetchDefaultGroupCatalogues ()
    {
        String json = "";
        long timeStamp;
        int requestId;

        if(!UtterApp.isDefaultUserType) {
            if (StringUtils.isNullOrEmpty(UtterUserStore.getInstance().getSelfUserName())) {
                Logger.log(3, "CatalogueController", "Cancelling catalogue update since user not set");
                return;
            }

            timeStamp = UserPrefsController.getInstance().getCatalogueDataTs();
            HashMap<String, String> headers = new HashMap<>();
            headers.put("Content-Type", "application/json");

            requestId = 9158;
            json = JsonUtil.toJson(JsonUtil.createJsonObjectFromArrays(new String[]{"userName", "groupID", "timeStamp"},
                    new String[]{UtterUserStore.getInstance().getSelfUserName(), "26", timeStamp + ""}));
            RequestSender.sendPostRequestDefault(ApiEndpoints.Endpoint.POST_GET_CATALOGUES_FOR_USERNAME.getUrl(), json, headers, requestId, false);

        }
    }

    public void setPendingGroupId(int groupId) {
        pendingGroupId = groupId;
    }

    public int getPendingGroupId() {
        return pendingGroupId;
    }

    public ArrayList<Plan> getPlans(int productId) {
        return PlanStore.getInstance().getPlansByType(productId);
    }

    /**
     * The price bounds are forwarded as given to PlanStore.getPlansByProduct, which decides how
     * they are applied.
     */
    public ArrayList<Plan> getPlansInRange(int leastPrice, int highestPrice) {
        return PlanStore.getInstance().getPlansByProduct(leastPrice, highestPrice);
    }

    public ArrayList<ProductPlanMapping> getProductPlanMappings(int productId) {
        return ProductPlanMappingStore.getInstance().getProductPlanMappings(productId);
    }

    public Product getProduct(int productId) {
        return ProductStore.getInstance().getProduct(productId);
    }

    /**
     * Dispatches on the event id. Ids 174 and 175 start a catalogue fetch, while 9149, 9155, 9158,
     * 9178 and 9180 carry a WebServiceResult for the request sent with that id. Returns 3 for ids
     * not matched here, 2 for topics responses, and 1 once any other fetch or response has been
     * handled.
     */
    @Override
    public int eventNotify(int event, Object data)
    {
        int result = 3;
        WebServiceResult response;
        switch (event)
        {
            case 174:
            case 175:
                fetchCatalogues();
                result = 1;
                break;

            // Both catalogue request ids share one handler. Kind 1 and every non-200 status
            // dispatch event 154 with no payload. A kind other than 0 or 1 dispatches nothing but
            // still returns 1.
            case 9149:
            case 9158:
                response = (WebServiceResult) data;
                switch (response.getKind()) {
                    case 1:
                        Logger.log(4, "CatalogueController", "Failed to get Catalogues ");
                        ChatEventDispatcher.dispatchEvent(
                                8,
                                154,
                                null
                        );
                        break;
                    case 0:
                        switch (response.getStatusCode()) {
                            case 200:
                                DeviceCatalogueResponse deviceCatalogueResponse;
                                Logger.log(4, "CatalogueController", "Catalogue Received");
                                // A null parse result is treated like an empty catalogue list by
                                // the check below.
                                deviceCatalogueResponse = (DeviceCatalogueResponse) WebServiceHttpRequest.parseJson(DeviceCatalogueResponse.class, (String) response.getBody());

                                if (deviceCatalogueResponse != null && deviceCatalogueResponse.getCatalogues() != null && !deviceCatalogueResponse.getCatalogues().isEmpty()) {
                                    HashMap<String, Object> params = new HashMap<>();
                                    params.put(FirebaseEventLogger.nameKey, deviceCatalogueResponse.getCatalogues().get(0).getCatalogueName());
                                    FirebaseEventLogger.getInstance().logStoryline(FirebaseEventLogger.catalogueFetchedEvent, params);
                                    // The translation flags, like the logged catalogue name, are
                                    // read from the first catalogue only and stored in
                                    // preferences.
                                    setTranslationEnabled(deviceCatalogueResponse.getCatalogues().get(0).isTranslationEnabled());
                                    setMeaningTranslationEnabled(deviceCatalogueResponse.getCatalogues().get(0).isMeaningEnabled());
                                    Logger.log(6, "CatalogueController", "getCatalogues returned non-empty Catalogue!");
                                    List<Catalogue> catalogues;
                                    Catalogue catalogue;
                                    UserCatalogue userCatalogue;
                                    List<Category> categories;
                                    Category category;

                                    // Stores the response timestamp that fetchCatalogues sends on
                                    // the next request, followed by the feature flags carried at
                                    // response level.
                                    UserPrefsController.getInstance().setCatalogueDataTs(deviceCatalogueResponse.getTimeStamp());
                                    UserPrefsController.getInstance().setExpertChatEnabled(deviceCatalogueResponse.getIsExpertChatEnabled());
                                    UserPrefsController.getInstance().setUtterLiveChatEnabled(deviceCatalogueResponse.isUtterLiveChatEnabled());
                                    UserPrefsController.getInstance().setShareDialogEnabled(deviceCatalogueResponse.isShareDialogEnabled());

                                    // The live chat controller is started only when the flag is
                                    // true. A false flag stores the setting, but nothing is
                                    // stopped here.
                                    if (deviceCatalogueResponse.isUtterLiveChatEnabled()) {
                                        LiveChatCommunicationController.getInstance().start();
                                    }

                                    UserPrefsController.getInstance().setUtterNotificationsEnabled(deviceCatalogueResponse.isUtterNotificationsEnabled());
                                    if (deviceCatalogueResponse.isUtterNotificationsEnabled()) {
                                        // Scheduling the engagement notification is posted to a
                                        // BackgroundHandler instead of running inline in this
                                        // handler.
                                        new BackgroundHandler().post(new Runnable() {
                                            @Override
                                            public void run() {
                                                LoginController.getInstance().scheduleEngagementNotification();
                                            }
                                        });
                                    }

                                    catalogues = deviceCatalogueResponse.getCatalogues();
                                    // Catalogues are saved before any topics request is sent
                                    // below. With this order, parseCatalogueTopics can look each
                                    // catalogue up by id when its topics arrive.
                                    CatalogueManager.getInstance().saveCatalogues(catalogues);

                                    // Pending downloads are cleared once per response, before the
                                    // loop may mark catalogues for automatic bot download.
                                    DownloadManager2.getInstance().clearDownloads();
                                    for (int i = 0; i < catalogues.size(); i++) {
                                        catalogue = catalogues.get(i);
                                        userCatalogue = UserCatalogueStore.getInstance().getCatalogue(catalogue.getCatalogueId());
                                        // Only the first catalogue sets the catalogue
                                        // subscription flag. Translation settings and the logged
                                        // name likewise come from index 0.
                                        if (i == 0) {
                                            UserPrefsController.getInstance().setUserCatalogueSubscription(catalogue.isCatalogueSubscription());
                                        }
                                        // Sends one topics request per catalogue, and each
                                        // response comes back separately as event 9180. A topic
                                        // report is requested for the same catalogue.
                                        fetchCatalogueTopics(catalogue.getCatalogueId());
                                        ProductTopicReportController.getInstance().getCatalogueTopicReport(catalogue.getCatalogueId());

                                        // Sets the catalogue state to true; parseCatalogueTopics
                                        // sets it back to false after it queues that catalogue's
                                        // bot files.
                                        if (catalogue.isAutoBotDownload()) {
                                            CatalogueManager.getInstance().setCatalogueState(catalogue.getCatalogueId(), true);
                                            Logger.log(8, "CatalogueController", "Fetching bots to download list");
                                        }

                                        // A user-catalogue record is written when none is stored
                                        // for this catalogue, or when the stored record has a
                                        // nonzero lock value. A stored record with lock value 0 is
                                        // kept as it is. Each new record takes the current user
                                        // name and the catalogue's coupon flag.
                                        if (userCatalogue != null) {
                                            if (userCatalogue.getIsCatalogueLocked() != 0) {
                                                UserCatalogueStore.getInstance().add(new UserCatalogue(UtterUserStore.getInstance().getSelfUserName(), catalogue.getCatalogueId(), catalogue.getIsCoupon()));
                                            }
                                        } else
                                            UserCatalogueStore.getInstance().add(new UserCatalogue(UtterUserStore.getInstance().getSelfUserName(), catalogue.getCatalogueId(), catalogue.getIsCoupon()));
                                    }

                                    // Second pass: categories are saved per catalogue, and then
                                    // each category's products are saved under its category id.
                                    // Plans are reloaded only after every product has been stored.
                                    ArrayList<Integer> categoryIds = new ArrayList<>();
                                    for (int i = 0; i < catalogues.size(); i++) {
                                        catalogue = catalogues.get(i);
                                        CategoryManager.getInstance().saveCategories(catalogue.getCategories(), catalogue.getCatalogueId());
                                        categories = catalogue.getCategories();
                                        for (int j = 0; j < categories.size(); j++) {
                                            category = categories.get(j);
                                            categoryIds.add(category.getCategoryId());
                                            ProductStore.getInstance().saveProducts(category.getProducts(), category.getCategoryId());
                                        }
                                    }
                                    SubscriptionController.getInstance().reloadPlans();

                                    // Chapters and trends from earlier topics are wiped here;
                                    // parseCatalogueTopics rebuilds them from the topics responses
                                    // requested above.
                                    ChapterManager.getInstance().clearChapters();
                                    TrendStore.getInstance().deleteAllTrends();

                                    UserProductProgressController.getInstance().fetchUserProductProgress();

                                    // Success is reported as event 153 carrying the first
                                    // catalogue's id; the empty branch below uses the same event
                                    // with a null payload.
                                    ChatEventDispatcher.dispatchEvent(
                                            8,
                                            153,
                                            catalogues.get(0).getCatalogueId()
                                    );
                                } else {
                                    // Handles an empty or unparsable response. For a non-default
                                    // user who has no catalogues stored and whose first tutor
                                    // group id is not 26, one more request is sent for group 26
                                    // instead of reporting. Example: with no tutor groups saved,
                                    // getTutorGroupId returns -1, which is not 26, so the fallback
                                    // request is sent. In every other case event 153 is dispatched
                                    // with null.
                                    ArrayList<Catalogue> catalogues = getCatalogues();
                                    if (!UtterApp.isDefaultUserType && getTutorGroupId(0) != 26 && (catalogues == null || catalogues.isEmpty())) {
                                        Logger.log(6, "CatalogueController", "No Catalogues for the 0th group of Tutor! Getting one for the HARD CODED IN group : groupId 26");
                                        fetchDefaultGroupCatalogues(); // Hard code in a group and fetch a catalogue for this tutor.
                                    } else {
                                        Logger.log(6, "CatalogueController", "getCatalogues returned empty Catalogue!");
                                        ChatEventDispatcher.dispatchEvent(
                                                8,
                                                153,
                                                null
                                        );
                                    }
                                }
                                break;
                            default:
                                Logger.log(4, "CatalogueController", "Failed to get Catalogues ");
                                ChatEventDispatcher.dispatchEvent(
                                        8,
                                        154,
                                        null
                                );
                        }
                        break;

                }
                result = 1;
                break;

            // Handles the response to request 9155. Success reloads plans and dispatches event 168
            // with the parsed UnlockCourseResponse; every failure path dispatches 169.
            case 9155:
                response = (WebServiceResult) data;
                switch (response.getKind()) {
                    case 1:
                        Logger.log(4, "CatalogueController", "Failed to Unlock Catalogue");
                        ChatEventDispatcher.dispatchEvent(
                                8,
                                169,
                                null
                        );
                        break;
                    case 0:
                        switch (response.getStatusCode()) {
                            case 200:
                                UnlockCourseResponse deviceUnlockCourseResponse;
                                Logger.log(4, "CatalogueController", "Course Unlocked");
                                deviceUnlockCourseResponse = (UnlockCourseResponse) WebServiceHttpRequest.parseJson(UnlockCourseResponse.class, (String) response.getBody());
                                SubscriptionController.getInstance().reloadPlans();
                                ChatEventDispatcher.dispatchEvent(
                                        8,
                                        168,
                                        deviceUnlockCourseResponse
                                );

                                break;
                            case 403:
                                Logger.log(6, "CatalogueController", "Unlock Catalogue: Forbidden ");
                                // For 403 the body is read with Integer.parseInt and passed as the
                                // payload, so it must be a decimal int string. All other failures
                                // pass null.
                                ChatEventDispatcher.dispatchEvent(
                                        8,
                                        169,
                                        Integer.parseInt(response.getBody().toString())
                                );
                                break;
                            case 401:
                                Logger.log(6, "CatalogueController", "Unlock Catalogue: Unauthorized");
                                ChatEventDispatcher.dispatchEvent(
                                        8,
                                        169,
                                        null
                                );
                                break;
                            case 400:
                                Logger.log(6, "CatalogueController", "Unlock Catalogue: Bad request");
                                ChatEventDispatcher.dispatchEvent(
                                        8,
                                        169,
                                        null
                                );
                                break;
                            default:
                                Logger.log(4, "CatalogueController", "Failed to Unlock Catalogue");
                                ChatEventDispatcher.dispatchEvent(
                                        8,
                                        169,
                                        null
                                );
                                break;

                        }
                }
                result = 1;
                break;

            // The group config body is an ApiResponse wrapper. Only when its own responseCode is
            // also 200 is its result turned into a string and parsed again as GroupConfigResponse.
            // Any other inner code or failure is only logged or ignored and changes no setting.
            case 9178:
                response = (WebServiceResult) data;
                switch (response.getKind()) {
                    case 1:
                        Logger.log(4, "CatalogueController", "Get Group Config failed");
                        break;
                    case 0:
                        switch (response.getStatusCode()) {
                            case 200:
                                Logger.log(4, "CatalogueController", "Get Group Config success");
                                ApiResponse apiResponse = JsonUtil.fromJson((String) response.getBody(), ApiResponse.class);
                                if (apiResponse != null) {
                                    switch (apiResponse.getResponseCode()) {
                                        case 200:
                                            GroupConfigResponse groupConfigResponse = JsonUtil.fromJson(
                                                    apiResponse.getResult().toString(),
                                                    GroupConfigResponse.class
                                            );
                                            // The profile-mandatory flag goes to preferences, and
                                            // the expert chat flag goes through the same
                                            // UserPrefsController setter the catalogue response
                                            // uses. Whichever of the two responses is handled last
                                            // therefore decides that value.
                                            Preferences.getInstance().putBoolean(
                                                    "IS_PROFILE_UPDATE_MANDATORY",
                                                    groupConfigResponse.getIsProfileMandatory()
                                            );
                                            UserPrefsController.getInstance().setExpertChatEnabled(groupConfigResponse.getIsExpertChatEnabled());
                                            break;
                                    }
                                }
                                break;
                            default:
                                Logger.log(4, "CatalogueController", "Get Group Config failed");
                                break;
                        }
                }
                result = 1;
                break;

            // Result 2 is set before the kind is checked, so 2 is returned for failed topics
            // responses as well.
            case 9180:
                result = 2;
                response = (WebServiceResult) data;
                switch (response.getKind()) {
                    case 1:
                        Logger.log(4, "CatalogueController", "Get Catalogue Topics failed");
                        break;
                    case 0:
                        switch (response.getStatusCode()) {
                            case 200:
                                // Parsing and storing run in the task's doInBackground on a
                                // background thread, and this method returns without waiting for
                                // them.
                                new SaveCatalogueTopicsTask().execute(response);
                                break;
                            default:
                                Logger.log(4, "CatalogueController", "Get Catalogue Topics failed");
                                break;
                        }
                }
                break;

        }
        return result;
    }

    /**
     * Called from SaveCatalogueTopicsTask.doInBackground. Each TrendCategory of each
     * ProductChapter becomes a Chapter tied to that product and is saved with its trends, while
     * non-blank bot file names are gathered along the way. Returns true once a non-empty chapter
     * list has been stored. Returns false, writing nothing, for a null response or a missing or
     * empty list.
     */
    private boolean parseCatalogueTopics(WebServiceResult response) {
        ArrayList<String> botFileNames = new ArrayList<>();
        CatalogueTopicsResponse catalogueTopicsResponse = JsonUtil.fromJson(response.getBody().toString(), CatalogueTopicsResponse.class);
        List<TrendCategory> trendCategoryList = null;
        boolean result;
        if ((catalogueTopicsResponse != null) && (catalogueTopicsResponse.getProductChapterList() != null) && (!catalogueTopicsResponse.getProductChapterList().isEmpty())) {
            for (ProductChapter productChapter : catalogueTopicsResponse.getProductChapterList()) {
                trendCategoryList = productChapter.getChapters();
                for (int i = 0; i < trendCategoryList.size(); i++) {
                    TrendCategory trendCategory = trendCategoryList.get(i);
                    // The chapter keeps the id, name and sort key of the trend category, plus the
                    // product id of the enclosing ProductChapter.
                    Chapter chapter = new Chapter(trendCategory.getChapterId(),
                            productChapter.getProductId(),
                            trendCategory.getChapterName(),
                            trendCategory.getSortKey()
                    );
                    ChapterManager.getInstance().saveChapter(chapter);
                    ArrayList<Trend> trends = trendCategory.getTrends();
                    // A category with a null trend list still has its chapter saved, with no
                    // trends or bot files.
                    if (trends != null) {
                        for (Trend trend : trends) {
                            TrendStore.getInstance().saveTrend(chapter.getChapterId(), trend);
                            String botFileName = trend.getBotFileName();
                            if (StringUtils.isNotBlank(botFileName)) {
                                botFileNames.add(botFileName);
                            }
                        }
                    }
                }
            }

            // The catalogue is looked up from the stored catalogues by the id in the response.
            // When it is not found or does not need a bot fetch list, the collected names are
            // dropped and nothing is queued.
            Catalogue catalogue = CatalogueController.getInstance().getCatalogue(catalogueTopicsResponse.getCatalogueId());
            if (catalogue != null) {
                if (catalogue.isBotsFetchListRequired()) {
                    // Queues every collected bot file, then resets the catalogue state that
                    // eventNotify set for auto-download catalogues.
                    BotDownloadController.getInstance().enqueueAll(botFileNames);
                    CatalogueManager.getInstance().setCatalogueState(catalogue.getCatalogueId(), false);
                    Logger.log(8, "CatalogueController", "Bots List downloaded for catalogueId " + catalogue.getCatalogueId() + " , Download starting");
                    FirebaseEventLogger.getInstance().logStoryline(FirebaseEventLogger.catalogueAutoBotDownloadStartedEvent, null);

                }
            }
            result = true;
        } else {
            result = false;
            Logger.log(6, "CatalogueController", "eventNotify catalogueTopicsResponse null ");
        }
        return result;
    }

    /**
     * The selection is stored as three preference ints; clearCurrentSelection writes -1 to the
     * same keys as its empty marker.
     */
    public void saveCurrentSelection(int productId, int categoryId, int catalogueId) {
        Preferences.getInstance().putInt("CURRENT_CATALOGUE_ID", catalogueId);
        Preferences.getInstance().putInt("CURRENT_CATEGORY_ID", categoryId);
        Preferences.getInstance().putInt("CURRENT_PRODUCT_ID", productId);
    }

    public void clearCurrentSelection() {
        Preferences.getInstance().putInt("CURRENT_CATALOGUE_ID", -1);
        Preferences.getInstance().putInt("CURRENT_CATEGORY_ID", -1);
        Preferences.getInstance().putInt("CURRENT_PRODUCT_ID", -1);
    }

    public ArrayList<Product> getProductsByCategory(int categoryId) {
        return ProductStore.getInstance().getProductsByCategory(categoryId);
    }

    public ArrayList<Product> getProductsByCatalogue(int catalogueId) {
        return ProductStore.getInstance().getProductsByCatalogue(catalogueId);
    }

    /**
     * The int chapter id is widened to long for TrendStore's lookup.
     */
    public ArrayList<Trend> getTrendsByChapterId(int chapterId) {
        return TrendStore.getInstance().getTrendsByChapter((long) chapterId);
    }

    public ArrayList<Trend> getTrendsByProductId(int chapterId) {
        return TrendStore.getInstance().getTrendsByProduct(chapterId);
    }

    public int getTrendCount(int productId) {
        return TrendStore.getInstance().countTrendsByProduct(productId);
    }

    public Trend getTrend(int trendId) {
        return TrendStore.getInstance().getTrend(trendId);
    }

    public Category getCategory(int categoryId) {return CategoryManager.getInstance().getCategory(categoryId);}

    public ArrayList<Category> getCategories(int catalogueId) {return CategoryManager.getInstance().getCategories(catalogueId);}

    /**
     * Deletes the stored user-catalogue records. A later catalogue response then finds no record
     * for any catalogue and adds one for each.
     */
    public void clearUserCatalogues() {
        UserCatalogueStore.getInstance().clear();
    }

    public Catalogue getCatalogue(int catalogueId) {
        return CatalogueManager.getInstance().getCatalogue(catalogueId);
    }

    public int getTotalBotProgress() {
        return UserProductProgressManager.getInstance().getCurrentProgress();
    }

    /**
     * Progress is keyed by product, category and catalogue together, in that argument order.
     */
    public int getBotProgressCount(int productId, int categoryId, int catalogueId) {
        return UserProductProgressManager.getInstance().getProgress(productId, categoryId, catalogueId);
    }

    public UserProductProgress getUserProductProgress(int productId, int categoryId, int catalogueId) {
        return UserProductProgressManager.getInstance().getProgressRecord(productId, categoryId, catalogueId);
    }

    /**
     * Builds walkthrough cards in a fixed order. A first-session card appears when the user has an
     * active subscription and no bot script option yet. A payment card appears when that
     * subscribed user is not paid and both catalogues and plans are stored. The promo code card is
     * always added last. Example: a subscribed, unpaid user with no session and one plan gets SFS,
     * PAYMENT, PROMO_CODE, while a user without an active subscription gets only PROMO_CODE.
     */
    public ArrayList<SecondWalkthroughItem> getSecondWalkthroughItems(Context context) {
        ArrayList<SecondWalkthroughItem> itemList = new ArrayList<>();

        if (SubscriptionController.getInstance().hasActiveSubscription()) {

            if (!BotScriptStore.getInstance().hasBotScriptOption(
                    UtterUserStore.getInstance().getSelfUserName(), -1)) {
                itemList.add(new SecondWalkthroughItem(context.getString(R.string.lbl_start_your_first_session),
                        context.getString(R.string.lbl_start_your_first_session),
                        "", R.drawable.walkthrough_hsw, "SFS"));
            }
            if (!SubscriptionController.getInstance().isPaidUser()) {
                // Show Upgrade to Premium card if the user has no paid subscription
                ArrayList<Catalogue> catalogueList = CatalogueController.getInstance().getCatalogues();
                if (catalogueList != null && !catalogueList.isEmpty()) {
                    ArrayList<Plan> planList = PlanStore.getInstance().getAllPlans();
                    if (planList != null && !planList.isEmpty()) {
                        // With exactly one plan, the card title is that plan's description, or the
                        // unlock label when the description is empty, and the card carries the
                        // plan's offer text when it is not blank. With several plans, a generic
                        // upgrade card is used instead.
                        if (planList.size() == 1) {
                            SecondWalkthroughItem item = new SecondWalkthroughItem(
                                    !StringUtils.isNullOrEmpty(planList.get(0).getPlanDescription())? planList.get(0).getPlanDescription(): context.getString(R.string.lbl_catalogue_unlock),
                                    context.getString(R.string.lbl_catalogue_unlock),
                                    "",
                                    R.drawable.walkthrough_upgrade,
                                    "PAYMENT"
                            );
                            if (StringUtils.isNotBlank(planList.get(0).getOffer())) {
                                item.setOfferText(planList.get(0).getOffer());
                            }
                            itemList.add(item);
                        } else {
                            itemList.add(new SecondWalkthroughItem(context.getString(R.string.lbl_upgrade_to_premium_sentence_case),
                                    context.getString(R.string.lbl_upgrade_to_premium_sentence_case),
                                    "", R.drawable.walkthrough_upgrade,
                                    "PAYMENT"));
                        }
                    }
                }

            }
        }
        itemList.add(new SecondWalkthroughItem(context.getString(R.string.second_walkthrough_message_2),
                context.getString(R.string.lbl_enter_code), "", R.drawable.walkthrough_promocode,
                "PROMO_CODE"));

        return itemList;

    }

    /**
     * Returns null when no catalogues are stored; getCatalogues never returns null, so the isEmpty
     * check is enough.
     */
    public Catalogue getFirstCatalogue() {
        Catalogue catalogue = null;
        ArrayList<Catalogue> catalogueList = CatalogueController.getInstance().getCatalogues();
        if (!catalogueList.isEmpty()) {
            catalogue = catalogueList.get(0);
        }
        return catalogue;
    }

    /**
     * Returns null unless the user has an active subscription, is not paid, passed a non-empty
     * list, and plans are stored. Several plans give a generic message with no offer. A single
     * plan gives its description and offer, or null when its description is empty.
     */
    public PaymentReminderItem getPaymentReminderItem(Context context, ArrayList<CatalogueViewModel> catalogueViewModels) {
        PaymentReminderItem item = null;
        if (catalogueViewModels != null) {
            if (SubscriptionController.getInstance().hasActiveSubscription() && !SubscriptionController.getInstance().isPaidUser() && catalogueViewModels != null && !catalogueViewModels.isEmpty()) {
                ArrayList<Plan> planList = PlanStore.getInstance().getAllPlans();
                if (planList != null && !planList.isEmpty()) {
                    if (planList.size() != 1) {
                        item = new PaymentReminderItem(context.getString(R.string.lbl_get_access_to_all_topics), null);
                    } else {
                        if (!StringUtils.isNullOrEmpty(planList.get(0).getPlanDescription())) {
                            item = new PaymentReminderItem(planList.get(0).getPlanDescription(), planList.get(0).getOffer());
                        }
                    }
                }
            }
        }

        return item;

    }

    /**
     * When expert chat is ready, the item has no message and false. Otherwise it carries a message
     * about the sessions still needed, and true.
     */
    public HelpItem getHelpItem(Context context) {
        HelpItem item;
        if (isExpertChatReady()) {
            item = new HelpItem(R.string.msg_talk_to_an_expert, null, false);
        } else {
            String message = "";

            int botScriptCount = BotScriptStore.getInstance().getBotScriptCount(
                    UtterUserStore.getInstance().getSelfUserName(), -1);

            int botMileStone = getUnlockExpertBotCount();

            // Counts the sessions left before the expert milestone. Example: a milestone of 3 with
            // 1 completed script gives 2, which selects the plural form of the string and fills it
            // with 2.
            int botRemainingCount = botMileStone - botScriptCount;

            message = context.getResources()
                    .getQuantityString(R.plurals.msg_complete_session, botRemainingCount,
                            botRemainingCount);
            String testString = context.getString(R.string.msg_complete_a_session);
            // Once the count reaches the milestone, the count-based text is replaced by the fixed
            // string, so a zero or negative remaining count is never shown as a number.
            if (botScriptCount >= botMileStone) {
                message = testString;
            }

            // A remaining count of exactly 0 can switch the message to the open-a-completed-topic
            // text. With live chat available, this happens when the user cannot use live chat.
            // Without it, this happens when no analytics session is active and
            // hasCompletedHsSession is false.
            if (LiveChatController.getInstance().isChatAvailable()) {
                if (botRemainingCount == 0 && !LiveChatController.getInstance().canUseLiveChat()) {
                    message = context.getString(R.string.msg_open_any_completed_topic_to_start);
                }
            } else {
                if (botRemainingCount == 0 && !Analytics.getInstance().isSessionActive() && !hasCompletedHsSession()) {
                    message = context.getString(R.string.msg_open_any_completed_topic_to_start);
                }
            }

            item = new HelpItem(R.string.msg_talk_to_an_expert,
                    message, true);
        }

        return item;
    }

    /**
     * Needs both live chat permission and the session milestone; only in this case does
     * getHelpItem return the chat entry without a message.
     */
    public boolean isExpertChatReady() {
        return LiveChatController.getInstance().canUseLiveChat() && hasCompletedRequiredSessions();
    }

    /**
     * Counts bot scripts for the current user with -1 as the second argument, the same query used
     * by getHelpItem and getBotTopicsCompleted. The count is compared against the milestone from
     * the first catalogue.
     */
    public boolean hasCompletedRequiredSessions() {
        int botScriptCount = BotScriptStore.getInstance().getBotScriptCount(
                UtterUserStore.getInstance().getSelfUserName(), -1);

        int botMileStone = getUnlockExpertBotCount();

        return botScriptCount >= botMileStone;
    }

    public int getBotTopicsCompleted() {
        return BotScriptStore.getInstance().getBotScriptCount(
                UtterUserStore.getInstance().getSelfUserName(), -1);
    }

    /**
     * True at every fourth completed script: 4 and 8 give true, 6 gives false, and 0 is excluded
     * by the first check even though 0 % 4 is 0.
     */
    public boolean hasCompletedBotMilestone() {
        int botScriptCount = BotScriptStore.getInstance().getBotScriptCount(
                UtterUserStore.getInstance().getSelfUserName(), -1);
        Logger.log(3, "CatalogueController", "Completed bots count " + botScriptCount);
        return botScriptCount > 0 && botScriptCount % 4 == 0;
    }

    /**
     * One-shot task: doInBackground parses only the first result passed to execute, and
     * onPostExecute logs the boolean on the main thread. As an inner class, it calls
     * parseCatalogueTopics on the enclosing singleton.
     */
    private class SaveCatalogueTopicsTask extends AsyncTask<WebServiceResult, Void, Boolean> {
        @Override
        protected Boolean doInBackground(WebServiceResult... params) {
            return fetchTopicsInBackground(params);
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            logTopicsResult(aBoolean);
        }

        protected Boolean fetchTopicsInBackground(WebServiceResult... responses) {
            return parseCatalogueTopics(responses[0]);
        }

        protected void logTopicsResult(Boolean result) {
            Logger.log(3, "CatalogueController", "SaveCatalogueTopicsTask " + result);
        }

    }

    /**
     * Written from the first catalogue of each successful catalogue response.
     */
    private void setTranslationEnabled(boolean isTranslationEnabled)
    {
        Preferences.getInstance().putBoolean("IS_TRANSLATION_ENABLED", isTranslationEnabled);
    }

    private void setMeaningTranslationEnabled(boolean isMeaningTranslateEnabled)
    {
        Preferences.getInstance().putBoolean("IS_MEANING_TRANSLATION_ENABLED", isMeaningTranslateEnabled);
    }


    /**
     * Skipped when there is no user name. Sends the user name, with AppLinks.getVersionCode as
     * appId, and the response returns to eventNotify as 9178.
     */
    public void fetchGroupConfig()
    {
        String userName = UtterUserStore.getInstance().getSelfUserName();
        if (!StringUtils.isNullOrEmpty(userName)) {
            String json;
            int requestId = 9178;
            HashMap<String, String> headers = new HashMap<>();
            headers.put("Content-Type", "application/json");

            json = JsonUtil.toJson(JsonUtil.createJsonObjectFromArrays(new String[]{"userName", "appId"},
                    new String[]{userName, AppLinks.getVersionCode() + ""}));
            RequestSender.sendPostRequestDefault(ApiEndpoints.Endpoint.POST_GROUP_CONFIG.getUrl(), json, headers, requestId, false);

        }
    }

    /**
     * True only when the stored GROUP_ID is one of the seven listed values. A missing value reads
     * as -1 and gives false.
     */
    public boolean isSpecialGroup(){
        int groupId = Preferences.getInstance().getInt("GROUP_ID", -1);
        return groupId == 2 ||
                groupId == 39 ||
                groupId == 42 ||
                groupId == 43 ||
                groupId == 45 ||
                groupId == 46 ||
                groupId == 49;
    }

    /**
     * Defaults to 1 when no catalogue is stored, so in that case a single completed script meets
     * the milestone.
     */
    public int getUnlockExpertBotCount() {
        int botMileStone = 1;

        Catalogue catalogue = getFirstCatalogue();
        if (catalogue != null) {
            botMileStone = catalogue.getUnlockExpertBotCount();
        }

        return botMileStone;
    }

    public boolean hasCompletedHsSession() {
        return Preferences.getInstance().getBoolean("HAS_COMPLETED_HS_SESSION", false);
    }

    /**
     * An empty string marks that no link is stored: the getter defaults to it, and
     * clearBranchDeepLink writes it.
     */
    public void setBranchDeepLink(String url) {
        Preferences.getInstance().putString("BRANCH_UTTER_DEEP_LINK", url);
    }

    public String getBranchDeepLink() {
        return Preferences.getInstance().getString("BRANCH_UTTER_DEEP_LINK", "");
    }

    public void clearBranchDeepLink() {
        Preferences.getInstance().putString("BRANCH_UTTER_DEEP_LINK", "");
    }
}
