/*
 * Keeps the user's per-product course progress in step with the server and builds course list
 * models from it. fetchUserProductProgress posts the user name with request id 9183. The reply
 * reaches eventNotify through the EventBus channel 3 listener registered when the singleton is
 * built. A successful reply is saved through UserProductProgressManager and announced with message
 * 235; every failure is announced with 236. getCourseViewModels and saveCurrentProgress work only
 * on locally stored progress together with CatalogueController data.
 */
package com.dordavia.sling.config;

import android.content.Context;
import android.util.Log;

import com.common.framework.logging.Logger;
import com.core.framework.events.EventBus;
import com.core.framework.events.EventListener;
import com.dordavia.sling.database.UserProductProgressManager;
import com.dordavia.sling.database.UtterUserStore;
import com.dordavia.sling.model.UserProductProgress;
import com.dordavia.sling.model.catalogue.Catalogue;
import com.dordavia.sling.model.catalogue.Product;
import com.dordavia.sling.model.catalogue.UserProductProgressResponse;
import com.dordavia.sling.model.viewmodel.CourseViewModel;
import com.dordavia.sling.network.ApiEndpoints;
import com.dordavia.sling.network.RequestSender;
import com.dordavia.sling.network.WebServiceHttpRequest;
import com.dordavia.sling.network.WebServiceResult;
import com.dordavia.sling.ui.ChatEventDispatcher;
import com.dordavia.sling.util.JsonUtil;
import com.dordavia.sling.util.Preferences;
import com.dordavia.sling.util.StringUtils;
import com.dordavia.utter.mm.R;

import java.util.ArrayList;
import java.util.HashMap;

public class UserProductProgressController implements EventListener {

    public static int maxRetries = 2;
    private static UserProductProgressController instance = new UserProductProgressController();

    public static UserProductProgressController getInstance() {
        return instance;
    }

    /**
     * Registration happens in the constructor, so the listener is active as soon as the eagerly
     * created instance exists. A request sent before the class is loaded would have no listener.
     */
    private UserProductProgressController() {
        registerListener();
    }

    private void registerListener() {
        EventBus.getInstance().getChannel(3)
                .addListener(this, 1000);
    }

    /**
     * Returns without sending anything when the user name is null or empty. In that case neither
     * 235 nor 236 is dispatched.
     */
    public void fetchUserProductProgress() {

        if (StringUtils.isNullOrEmpty(UtterUserStore.getInstance().getSelfUserName())) {
            Logger.log(Log.DEBUG, "UserProuctProgressController", "Cancelling getUserProductProgress since user not set");
            return;
        }

        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("Content-Type", "application/json");

        // The request body is a JSON object whose only field is "userName".
        String requestContent = JsonUtil.toJson(JsonUtil.createJsonObject("userName",
                UtterUserStore.getInstance().getSelfUserName()));

        // The id 9183 passed here is the messageId that eventNotify matches on.
        RequestSender.sendPostRequestDefault(ApiEndpoints.Endpoint.POST_GET_PRODUCT_PROGRESS.getUrl(),
                requestContent, headers, 9183, false);
    }

    /**
     * Builds view models only for the first catalogue returned by CatalogueController. In-progress
     * courses come first, in stored progress order, followed by all completed ones. If there are
     * no catalogues, the list is empty.
     */
    public ArrayList<CourseViewModel> getCourseViewModels(Context context) {

        ArrayList<CourseViewModel> courseViewModels = new ArrayList<CourseViewModel>();
        ArrayList<CourseViewModel> completedCourseViewModels = new ArrayList<CourseViewModel>();
        ArrayList<Catalogue> catalogues = CatalogueController.getInstance().getCatalogues();

        if (catalogues.isEmpty())
            return courseViewModels;

        int catalogueId = catalogues.get(0).getCatalogueId();

        ArrayList<UserProductProgress> userProductProgresses =
                UserProductProgressManager.getInstance().getCatalogueProgresses(catalogueId);

        for (int i = 0; i < userProductProgresses.size(); i++) {

            Product product = CatalogueController.getInstance().getProduct(userProductProgresses.get(i).getProductId());
            // Progress rows whose product is no longer in the catalogue are skipped, not shown
            // with empty details.
            if (product == null) {
                continue;
            }
            CourseViewModel tempCourseViewModel = new CourseViewModel(product.getProductName(), product.getImageURL(),
                    userProductProgresses.get(i).getProductId(),
                    userProductProgresses.get(i).getCategoryId(), userProductProgresses.get(i).getCatalogueId());

            int progress = CatalogueController.getInstance().getBotProgressCount(tempCourseViewModel.getProductId(),
                    tempCourseViewModel.getCategoryId(), tempCourseViewModel.getCatalogueId());

            tempCourseViewModel.setProgress(progress);
            // Exactly 100 counts as completed and exactly 0 as just started. Any other value is
            // shown as a percentage, for example 40 becomes "40" followed by the
            // lbl_percent_complete text.
            if (progress == 100) {
                tempCourseViewModel.setStatus(context.getString(R.string.lbl_course_completed));
                completedCourseViewModels.add(tempCourseViewModel);

            } else if (progress == 0) {
                tempCourseViewModel.setStatus(context.getString(R.string.lbl_started_a_topic));
                courseViewModels.add(tempCourseViewModel);

            } else {
                tempCourseViewModel.setStatus(progress + context.getString(R.string.lbl_percent_complete));
                courseViewModels.add(tempCourseViewModel);

            }
        }
        // Adding the completed models last is what moves finished courses to the end of the list.
        courseViewModels.addAll(completedCourseViewModels);
        return courseViewModels;
    }

    /**
     * Stores the timestamp against the course selected in Preferences. Each of the three ids
     * defaults to -1 when its key is missing. An existing progress row is updated; otherwise a new
     * row is created for the current user.
     */
    public void saveCurrentProgress(long timeStamp) {
        UserProductProgress userProductProgress = CatalogueController.getInstance().getUserProductProgress(
                Preferences.getInstance().getInt("CURRENT_PRODUCT_ID", -1),
                Preferences.getInstance().getInt("CURRENT_CATEGORY_ID", -1),
                Preferences.getInstance().getInt("CURRENT_CATALOGUE_ID", -1));

        if (userProductProgress == null) {
            UserProductProgressManager.getInstance().saveProgress(new UserProductProgress(UtterUserStore.getInstance().getSelfUserName(),
                    Preferences.getInstance().getInt("CURRENT_PRODUCT_ID", -1),
                    Preferences.getInstance().getInt("CURRENT_CATEGORY_ID", -1),
                    Preferences.getInstance().getInt("CURRENT_CATALOGUE_ID", -1), timeStamp));
        } else {
            userProductProgress.setTimeStamp(timeStamp);
            UserProductProgressManager.getInstance().saveProgress(userProductProgress);
        }

        // Marks the current product as the pending group. This value is -1 when CURRENT_PRODUCT_ID
        // is not set.
        CatalogueController.getInstance().setPendingGroupId(Preferences.getInstance().getInt("CURRENT_PRODUCT_ID", -1));

    }

    /**
     * Returns 1 for message 9183 and 3 for anything else. The param is cast to WebServiceResult,
     * so it must carry one for this id.
     */
    @Override
    public int eventNotify(int messageId, Object param) {

        int result = 3;

        switch (messageId) {
            case 9183:

                WebServiceResult wsResult = (WebServiceResult) param;

                // Only kind 0 with status 200 counts as success. Every other status, kind 1 and
                // any other kind all dispatch 236 with a null payload.
                switch (wsResult.getKind()) {
                    case 0: {

                        switch (wsResult.getStatusCode()) {
                            case 400:
                                ChatEventDispatcher.dispatchEvent(8, 236, null);
                                break;
                            case 200: {
                                // Each returned row gets the current user name before it is saved,
                                // so stored rows belong to this user whatever the body contains.
                                UserProductProgressResponse userProductProgressResponse = (UserProductProgressResponse) WebServiceHttpRequest.parseJson(UserProductProgressResponse.class, (String) wsResult.getBody());
                                ArrayList<UserProductProgress> userProductProgresses = new ArrayList<UserProductProgress>();
                                if (userProductProgressResponse != null) {
                                    userProductProgresses = userProductProgressResponse.getUserProductProgressResponse();
                                    for (int i = 0; i < userProductProgresses.size(); i++) {
                                        userProductProgresses.get(i).setUserName(UtterUserStore.getInstance().getSelfUserName());
                                        UserProductProgressManager.getInstance().saveProgress(userProductProgresses.get(i));
                                    }
                                }
                                // The payload is the number of rows saved. If parsing returns
                                // null, the payload is 0, so a successful call can still report
                                // 235 with nothing saved.
                                ChatEventDispatcher.dispatchEvent(8, 235, userProductProgresses.size());
                            }
                            break;
                            case 500:
                                ChatEventDispatcher.dispatchEvent(8, 236, null);
                                break;
                            case 401:
                                ChatEventDispatcher.dispatchEvent(8, 236, null);
                                break;
                            default:
                                // Any status not listed above, including other 2xx codes, is
                                // treated as a failure.
                                ChatEventDispatcher.dispatchEvent(8, 236, null);
                                break;
                        }

                        break;
                    }
                    case 1:
                        ChatEventDispatcher.dispatchEvent(8, 236, null);
                        break;
                    default:
                        ChatEventDispatcher.dispatchEvent(8, 236, null);
                        break;
                }

                result = 1;
                break;
            default:
                break;
        }
        return result;
    }

}
