/*
 * Keeps a product's chapters and their trends in local stores, fetching them from the server when
 * none are stored. getChapters returns what ChapterManager holds; on an empty result it also posts
 * a request tagged 9150, whose answer is handled by eventNotify, registered with EventBus when the
 * singleton is built. eventNotify saves each returned chapter and its trends, then reports the
 * outcome through ChatEventDispatcher: 155 with the trend total on success, or 156 with null on
 * failure. Callers therefore see fresh chapters only on a later call.
 */
package com.dordavia.sling.config;

import android.util.Log;

import com.core.framework.events.EventBus;
import com.core.framework.events.EventListener;
import com.common.framework.logging.Logger;
import com.dordavia.sling.database.ChapterManager;
import com.dordavia.sling.database.TrendStore;
import com.dordavia.sling.model.Trend;
import com.dordavia.sling.model.TrendCategory;
import com.dordavia.sling.model.catalogue.Chapter;
import com.dordavia.sling.model.catalogue.ProductChapter;
import com.dordavia.sling.network.ApiEndpoints;
import com.dordavia.sling.network.RequestSender;
import com.dordavia.sling.network.WebServiceHttpRequest;
import com.dordavia.sling.network.WebServiceResult;
import com.dordavia.sling.ui.ChatEventDispatcher;
import com.dordavia.sling.util.JsonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ChapterController implements EventListener {

    private static ChapterController instance = new ChapterController();

    public static ChapterController getInstance() {
        return instance;
    }

    /**
     * The listener is added as the eager singleton is built, before any request can be sent from
     * it.
     */
    private ChapterController() {
        registerListener();
    }

    private void registerListener() {
        EventBus.getInstance().getChannel(3).addListener(this, 1000);
    }

    /**
     * Never returns null. A missing or empty result starts updateChapters and returns at once with
     * an empty list, without waiting for the server.
     */
    public ArrayList<Chapter> getChapters(int productId) {
        ArrayList<Chapter> chapterResult = ChapterManager.getInstance().getChapters(productId);
        if (chapterResult == null || chapterResult.isEmpty()) {
            //update from server
            Logger.log(Log.ERROR, "ChapterController", "getChapters UPDATE CHAPTERS  " + productId);
            updateChapters(productId);
        }
        if (chapterResult == null) {
            chapterResult = new ArrayList<>();
        }
        return chapterResult;
    }

    /**
     * The body carries productId as a string, for example "42" for id 42. The tag 9150 lets
     * eventNotify pick out the response.
     */
    public void updateChapters(int productId) {
        Logger.log(Log.ERROR, "ChapterController", "updateChapter " + productId);
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json");
        String json = JsonUtil.toJson(JsonUtil.createJsonObject("productId", "" + productId));
        RequestSender.sendPostRequestDefault(ApiEndpoints.Endpoint.POST_GET_CHAPTERS.getUrl(), json, headers, 9150, false);
    }

    @Override
    public int eventNotify(int eventID, Object eventObj) {
        switch (eventID) {
            case 9150:
                WebServiceResult resultObjChapters = (WebServiceResult) eventObj;
                int resultKindChapter = resultObjChapters.getKind();
                // Kind 0 with status 200 is the only success path; kind 1, any other kind and any
                // other status each dispatch 156 with null.
                switch (resultKindChapter) {
                    case 0:
                        int statusCodeChapter = resultObjChapters.getStatusCode();
                        switch (statusCodeChapter) {
                            case 200:
                                Logger.log(Log.ERROR, "ChapterController", "eventNotify Chapters Received");
                                ProductChapter productChapter = (ProductChapter) WebServiceHttpRequest.parseJson(ProductChapter.class, (String) resultObjChapters.getBody());
                                if (productChapter != null && productChapter.getChapters() != null) {
                                    List<TrendCategory> chapters = productChapter.getChapters();
                                    if (chapters != null) {
                                        Logger.log(Log.ERROR, "ChapterController", "eventNotify Chapters size " + chapters.size());
                                        int dispatchTotal = 0;
                                        for (int i = 0; i < chapters.size(); i++) {
                                            TrendCategory item = chapters.get(i);
                                            // Each chapter takes its product id from the response,
                                            // not from the request that was sent.
                                            Chapter chapter = new Chapter(item.getChapterId(), productChapter.getProductId(), item.getChapterName(), item.getSortKey());
                                            ChapterManager.getInstance().saveChapter(chapter);
                                            ArrayList<Trend> trends = item.getTrends();
                                            if (trends != null && !trends.isEmpty()) {
                                                // dispatchTotal counts trends, not chapters, so
                                                // categories with 3 and 0 trends give 3. A category
                                                // with no trends still has its chapter saved, but
                                                // saveTrends is not called for it.
                                                dispatchTotal += trends.size();
                                                TrendStore.getInstance().saveTrends(chapter.getChapterId(), trends);
                                            }
                                        }
                                        // Sent even when the chapter list is empty, with a total
                                        // of 0.
                                        ChatEventDispatcher.dispatchEvent(8, 155, dispatchTotal);
                                    } else {
                                        ChatEventDispatcher.dispatchEvent(8, 156, null);
                                        Logger.log(Log.ERROR, "ChapterController", "eventNotify Chapters null ");
                                    }
                                } else {
                                    ChatEventDispatcher.dispatchEvent(8, 156, null);
                                    Logger.log(Log.ERROR, "ChapterController", "eventNotify productChapter null ");
                                }
                                break;
                            default:
                                Logger.log(Log.ERROR, "ChapterController", "eventNotify Failed to get Chapters ");
                                ChatEventDispatcher.dispatchEvent(8, 156, null);
                                break;
                        }
                        break;
                    case 1:
                        Logger.log(Log.ERROR, "ChapterController", "eventNotify Failed to get Chapters ");
                        ChatEventDispatcher.dispatchEvent(8, 156, null);
                        break;
                    default:
                        Logger.log(Log.ERROR, "ChapterController", "eventNotify Failed to get Chapters ");
                        ChatEventDispatcher.dispatchEvent(8, 156, null);
                        break;
                }
                return 1;
            default:
                return 3;
        }
    }

}
