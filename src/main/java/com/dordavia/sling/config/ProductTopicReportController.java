/*
 * Fetches, stores and uploads a user's topic progress and session reports through one shared
 * instance. Outgoing calls go through RequestSender with a numeric request id, and the replies
 * come back to eventNotify. This instance receives them because its constructor registers it on
 * the EventBus. Successful product or catalogue report replies are parsed from JSON and handed to
 * an AsyncTask, which writes each topic's progress and each session report into ReportStore off
 * the main thread. Local saves come before uploads, and the user name and the current catalogue,
 * category and product ids are read from UtterUserStore and Preferences at call time.
 */
package com.dordavia.sling.config;

import android.os.AsyncTask;

import com.common.framework.logging.Logger;
import com.core.framework.events.EventBus;
import com.core.framework.events.EventListener;
import com.dordavia.sling.database.ReportStore;
import com.dordavia.sling.database.UtterUserStore;
import com.dordavia.sling.network.ApiEndpoints;
import com.dordavia.sling.network.RequestSender;
import com.dordavia.sling.network.WebServiceResult;
import com.dordavia.sling.util.JsonUtil;
import com.dordavia.sling.util.MathUtils;
import com.dordavia.sling.util.Preferences;
import com.dordavia.sling.util.StringUtils;
import com.dordavia.sling.model.SaveSessionReportRequest;
import com.dordavia.sling.model.UserReports;
import com.dordavia.sling.model.catalogue.DeviceProgressTrackerResponse;
import com.dordavia.sling.model.catalogue.TopicStatusRequest;
import com.dordavia.sling.model.report.CatalogueTopicReportResponse;
import com.dordavia.sling.model.report.CategoryTopicReportListItem;
import com.dordavia.sling.model.report.ProductTopicReportResponse;
import com.dordavia.sling.model.report.TopicReportsItem;
import com.dordavia.sling.model.report.TopicsItem;
import com.dordavia.sling.ui.ChatEventDispatcher;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ProductTopicReportController implements EventListener {
    private final String TAG = "ProductTopicReportController";
    /**
     * Built eagerly when the class loads, so the EventBus registration in the constructor is done
     * before any request sent through this instance can be answered.
     */
    private static final ProductTopicReportController INSTANCE = new ProductTopicReportController();

    public static ProductTopicReportController getInstance() {
        return INSTANCE;
    }

    private ProductTopicReportController() {
        registerEventListener();
    }

    /**
     * Requests the report for the product stored under CURRENT_PRODUCT_ID, and the reply arrives
     * in eventNotify under id 9181. Nothing is sent when the user name is null or empty or the
     * preference still holds its -1 default.
     */
    public void getProductTopicReport() {
        String userName = UtterUserStore.getInstance().getSelfUserName();
        int productId = Preferences.getInstance().getInt("CURRENT_PRODUCT_ID", -1);
        if (StringUtils.isNullOrEmpty(userName)) {
            Logger.log(3, TAG, "Cancelling getProductTopicReport since user not set");
        } else if (productId == -1) {
            Logger.log(3, TAG, "Cancelling getProductTopicReport since productId not set");
        } else {
            // The URL template is filled with the user name first and the product id second.
            String endPoint = String.format(ApiEndpoints.Endpoint.GET_PRODUCT_TOPIC_REPORT.getUrl(), new Object[]{userName, Integer.valueOf(productId)});
            HashMap<String, String> headers = new HashMap();
            headers.put("Content-Type", "application/json");
            RequestSender.sendFormRequestDefault(endPoint, null, headers, 9181, false);
        }
    }

    /**
     * Works like getProductTopicReport but for a catalogue id the caller gives, answered under id
     * 9187. Only the user name is checked, so any catalogueId value is sent as it is.
     */
    public void getCatalogueTopicReport(int catalogueId) {
        String userName = UtterUserStore.getInstance().getSelfUserName();

        if (StringUtils.isNullOrEmpty(userName))
            Logger.log(3, TAG, "Cancelling getCatalogueTopicReport since user not set");
        else {
            String endPoint = String.format(ApiEndpoints.Endpoint.GET_CATALOGUE_TOPIC_REPORT.getUrl(), new Object[]{userName, Integer.valueOf(catalogueId)});
            HashMap<String, String> headers = new HashMap();
            headers.put("Content-Type", "application/json");
            RequestSender.sendFormRequestDefault(endPoint, null, headers, 9187, false);
        }
    }

    private void registerEventListener() {
        EventBus.getInstance().setPriority(3).register(this, 1000);
    }

    /**
     * Writes the report to ReportStore first and then queues the upload. The upload runs whatever
     * saveUserReport returns, because its boolean is not checked here.
     */
    public void saveUserReports(UserReports userReports) {
        saveUserReport(userReports);
        uploadSessionReport(userReports);
    }

    public boolean saveUserReport(UserReports userReports) {
        return ReportStore.getInstance().saveUserReports(userReports);
    }

    public HashMap<Integer, UserReports> getAllUserReports() {
        return ReportStore.getInstance().getUserReportsMap();
    }

    // Score on a scale of ten; whole values stay whole, others are rounded to two decimals.
    public float calculatePercentage(int obtained, int total) {
        float percentage = 0.0F;
        // A zero total returns 0 instead of dividing by zero.
        if (total == 0) {
            percentage = 0.0F;
        } else {
            // obtained is multiplied by ten as an int before the float division. For example, 7 of
            // 9 gives 70/9 = 7.777..., which is not whole and goes to MathUtils.round, while 3 of
            // 6 gives 5.0 and is returned as 5.
            float tenBasePercent = (float) (obtained * 10) / total;
            if (tenBasePercent == (int) tenBasePercent) {
                percentage = (int) tenBasePercent;
            } else {
                percentage = MathUtils.round(tenBasePercent, 2);
            }
        }
        return percentage;
    }


    private void uploadSessionReport(UserReports userReports) {
        JSONObject sessionSummary = new JSONObject();
        // If a put throws, the stack trace is printed and the summary is still sent with whatever
        // fields were added before the failure.
        try {
            sessionSummary.put("rightAnswersCount", userReports.getRightCount());
            sessionSummary.put("wrongAnswersCount", userReports.getWrongCount());
            sessionSummary.put("rightAnswersCountNormalised", userReports.getRightCountNormalized());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The catalogue, category and product ids come from Preferences at upload time, not from
        // the report, and are -1 when unset. The summary is passed as a JSON string, not as a
        // nested object.
        SaveSessionReportRequest sessionReport = new SaveSessionReportRequest(userReports.getSessionId(), Preferences.getInstance().getInt("CURRENT_CATALOGUE_ID", -1), Preferences.getInstance().getInt("CURRENT_CATEGORY_ID", -1), Preferences.getInstance().getInt("CURRENT_PRODUCT_ID", -1), userReports.getTopicId(), userReports.getReportTS(), userReports.getSessionType(), sessionSummary.toString(), userReports.getUserName(), userReports.getTopicName());
        HashMap<String, String> headers = new HashMap();
        headers.put("Content-Type", "application/json");
        String json = JsonUtil.toJson(sessionReport);
        // Queued as a POST, and its outcome is only logged in eventNotify under id 9159.
        RequestSender.enqueuePostRequest(ApiEndpoints.Endpoint.POST_SAVE_SESSION_REPORT.getUrl(), json, headers, 9159, false);
    }

    /**
     * Runs on a background thread from both tasks. A catalogueId or categoryId of 0 means the id
     * is taken from the response itself, which is what the product path passes; the catalogue path
     * passes ids it has already checked to be at least 1. Each topic gets one progress record,
     * then one UserReports per topic report, all under the current user name. It returns the topic
     * count, so a response with 4 topics yields 4 whether or not those topics have reports.
     */
    private int processProductTopicReport(ProductTopicReportResponse productTopicReportResponse, int catalogueId, int categoryId) {
        List<TopicsItem> topicList = productTopicReportResponse.getTopics();
        String userName = UtterUserStore.getInstance().getSelfUserName();
        for (TopicsItem currentTopic : topicList) {
            DeviceProgressTrackerResponse deviceTopicStatus = new DeviceProgressTrackerResponse(userName, currentTopic.getTopicId(), currentTopic.getStatus(), currentTopic.getTopicCount(), (catalogueId == 0) ? productTopicReportResponse.getCatalogueId() : catalogueId, (categoryId == 0) ? productTopicReportResponse.getCategoryId() : categoryId, productTopicReportResponse.getProductId(), currentTopic.getSessionId());

            ReportStore.getInstance().saveProgress(deviceTopicStatus);

            List<TopicReportsItem> topicReports = currentTopic.getTopicReports();
            // A topic without reports still has its progress record saved above.
            if (topicReports != null && !topicReports.isEmpty()) {
                for (TopicReportsItem topicReport : topicReports) {
                    UserReports userReports = new UserReports(userName, currentTopic.getTopicId(), topicReport.getSessionId(), topicReport.getSessionType(), topicReport.getRightCount(), topicReport.getWrongCount(), topicReport.getRightCountNormalized(), topicReport.getTimeStamp());

                    saveUserReport(userReports);
                }
            }
        }
        return topicList.size();
    }

    private void processCatalogueTopicReport(CatalogueTopicReportResponse catalogueTopicReportResponse) {
        // A catalogue id below 1 makes the whole response do nothing.
        if (catalogueTopicReportResponse.getCatalogueId() >= 1) {
            int catalogueId = catalogueTopicReportResponse.getCatalogueId();
            for (CategoryTopicReportListItem categoryTopicReportListItem : catalogueTopicReportResponse.getCategoryTopicReportList()) {
                // Null categories, categories with no product reports and category ids below 1 are
                // skipped, and the loop carries on with the next category.
                if (categoryTopicReportListItem == null || categoryTopicReportListItem.getProductTopicReportList() == null || categoryTopicReportListItem.getProductTopicReportList().isEmpty() || categoryTopicReportListItem.getCategoryId() < 1)
                    continue;
                int categoryId = categoryTopicReportListItem.getCategoryId();
                for (ProductTopicReportResponse productTopicReportResponse : categoryTopicReportListItem.getProductTopicReportList()) {
                    processProductTopicReport(productTopicReportResponse, catalogueId, categoryId);
                }
            }
        }
    }

    /**
     * Saves the status to ReportStore before queueing the upload, so the local record stays even
     * if the POST later fails. A failed reply under id 9154 dispatches chat event 167. Nothing is
     * stored or sent when the user name is empty.
     */
    public void sendTopicStatus(TopicStatusRequest topicStatus) {
        String userName = UtterUserStore.getInstance().getSelfUserName();
        if (StringUtils.isNullOrEmpty(userName)) {
            Logger.log(3, TAG, "Cancelling sendTopicStatus since user not set");
        } else {
            DeviceProgressTrackerResponse deviceProgressTrackerResponse = new DeviceProgressTrackerResponse(topicStatus);
            ReportStore.getInstance().saveProgress(deviceProgressTrackerResponse);
            HashMap<String, String> headers = new HashMap();
            headers.put("Content-Type", "application/json");
            String json = JsonUtil.toJson(topicStatus);
            RequestSender.enqueuePostRequest(ApiEndpoints.Endpoint.POST_TOPIC_STATUS.getUrl(), json, headers, 9154, false);
        }
    }

    /**
     * Counts the progress records held in ReportStore, which both sendTopicStatus and report
     * processing add to.
     */
    public int getTrackedTopicCount() {
        return ReportStore.getInstance().getProgressCount();
    }

    @Override
    public int eventNotify(int id, Object data) {
        // Returned unchanged for every id, whether it is handled or not.
        int result = 2;
        switch (id) {
            // For each id, kind 0 with status 200 is the success path, and the ids are the ones
            // passed to RequestSender above.
            case 9187:
                WebServiceResult getResult = (WebServiceResult) data;
                switch (getResult.getKind()) {
                    case 0:
                        switch (getResult.getStatusCode()) {
                            case 200:
                                CatalogueTopicReportResponse catalogueTopicReportResponse = JsonUtil.fromJson(getResult.getBody().toString(), CatalogueTopicReportResponse.class);

                                // An empty or unparsable catalogue reply is dropped without any
                                // chat event, unlike the product reply.
                                if ((catalogueTopicReportResponse == null) || (catalogueTopicReportResponse.getCategoryTopicReportList() == null) || catalogueTopicReportResponse.getCategoryTopicReportList().isEmpty())
                                    break;
                                new CatalogueReportTask().execute(new CatalogueTopicReportResponse[]{catalogueTopicReportResponse});
                                break;
                            default:
                                break;
                        }

                        break;
                    default:
                        break;
                }
                break;
            case 9154:
                WebServiceResult topicStatusResult = (WebServiceResult) data;
                switch (topicStatusResult.getKind()) {
                    case 0:
                        switch (topicStatusResult.getStatusCode()) {
                            case 200:
                                Logger.log(3, TAG, "Successfully uploaded topic status on Server !!");
                                break;
                            default:
                                // A non-200 status and any kind other than 0 both dispatch event
                                // 167.
                                ChatEventDispatcher.dispatchEvent(8, 167, null);
                                break;
                        }
                        break;
                    default:
                        ChatEventDispatcher.dispatchEvent(8, 167, null);
                        break;
                }
                break;
            case 9181:
                WebServiceResult getTopicStatusResponse = (WebServiceResult) data;
                switch (getTopicStatusResponse.getKind()) {
                    case 0:
                        switch (getTopicStatusResponse.getStatusCode()) {
                            case 200:
                                ProductTopicReportResponse response = JsonUtil.fromJson(getTopicStatusResponse.getBody().toString(), ProductTopicReportResponse.class);

                                // An unparsable body and an empty topic list both dispatch 233
                                // with 0, as every failure branch below does, so a listener gets
                                // an event for each 9181 reply.
                                if ((response == null) || response.getTopics().isEmpty()) {
                                    ChatEventDispatcher.dispatchEvent(8, 233, Integer.valueOf(0));
                                } else {
                                    // Parsing happens here on the notify thread and storing moves
                                    // to ProductReportTask, which afterwards dispatches 232 with
                                    // the topic count.
                                    new ProductReportTask().execute(new ProductTopicReportResponse[]{response});
                                }
                                break;
                            default:
                                ChatEventDispatcher.dispatchEvent(8, 233, Integer.valueOf(0));
                                break;
                        }
                        break;
                    case 1:
                        ChatEventDispatcher.dispatchEvent(8, 233, Integer.valueOf(0));
                        break;
                    default:
                        ChatEventDispatcher.dispatchEvent(8, 233, Integer.valueOf(0));
                        break;
                }
                break;
            case 9159:
                WebServiceResult uploadSessionResult = (WebServiceResult) data;
                switch (uploadSessionResult.getKind()) {
                    case 0:
                        switch (uploadSessionResult.getStatusCode()) {
                            case 200:
                                Logger.log(3, TAG, "Successfully uploaded session report on Server !!");
                                break;
                            default:
                                Logger.log(3, TAG, "Failed to uploaded session report. Server returned " + uploadSessionResult.getStatusCode());
                                break;
                        }
                        break;
                    // Kind 1 logs a failure without a status code, and any other kind is not
                    // logged.
                    case 1:
                        Logger.log(3, TAG, "Failed to uploaded session report. Server returned ");
                        break;
                }
                break;
        }
        return result;
    }

    /**
     * Processes one catalogue reply off the main thread. It has no onPostExecute, so finishing
     * dispatches no chat event.
     */
    private class CatalogueReportTask extends AsyncTask<CatalogueTopicReportResponse, Void, Void> {
        private CatalogueReportTask() {
        }

        @Override
        protected Void doInBackground(CatalogueTopicReportResponse... responses) {
            return processCatalogueReports(responses);
        }

        protected Void processCatalogueReports(CatalogueTopicReportResponse... getTopicStatusResponse) {
            // Only the first argument is used, and the one call site in eventNotify passes a
            // one-element array.
            ProductTopicReportController.this.processCatalogueTopicReport(getTopicStatusResponse[0]);
            return null;
        }
    }

    /**
     * The background work returns the topic count, which AsyncTask then delivers to onPostExecute
     * on the main thread.
     */
    private class ProductReportTask extends AsyncTask<ProductTopicReportResponse, Void, Integer> {
        private ProductReportTask() {
        }

        @Override
        protected Integer doInBackground(ProductTopicReportResponse... responses) {
            return processProductReports(responses);
        }

        @Override
        protected void onPostExecute(Integer topicCount) {
            showProductReportResult(topicCount);
        }

        protected Integer processProductReports(ProductTopicReportResponse... getTopicStatusResponse) {
            return Integer.valueOf(ProductTopicReportController.this.processProductTopicReport(getTopicStatusResponse[0], 0, 0));
        }

        protected void showProductReportResult(Integer response) {
            // Event 232 carries the number of topics processed, which is at least 1 because a
            // reply with an empty topic list never reaches this task.
            ChatEventDispatcher.dispatchEvent(8, 232, response);
        }
    }
}
