/*
 * Holds one shared instance in front of a single TrendDao. The two save methods drop null input
 * and chapter ids below 1 before any database call. Reads and counts pass straight through, with
 * int ids widened to long where the DAO takes a long.
 */
package com.dordavia.sling.database;

import com.dordavia.sling.model.Trend;

import java.util.ArrayList;
import java.util.List;

public class TrendStore {
    private static final TrendStore instance = new TrendStore();
    private TrendDao trendDao;

    private TrendStore() {
        trendDao = new TrendDao();
    }

    public static TrendStore getInstance() {
        return instance;
    }

    public void saveTrends(long chapterId, List<Trend> trends) {
        // A null list or a chapterId of 0 or less does nothing. An empty list still reaches the
        // DAO and inserts nothing.
        if (trends == null || chapterId < 1) {
            return;
        }
        trendDao.insertTrends(chapterId, trends);
    }

    public void saveTrend(long chapterId, Trend trend) {
        if (trend == null || chapterId < 1) {
            return;
        }
        // The row id that insertTrend returns is not passed on to the caller.
        trendDao.insertTrend(chapterId, trend);
    }

    public ArrayList<Trend> getTrendsByChapter(long chapterId) {
        return trendDao.queryTrendsByChapter(chapterId);
    }

    public Trend getTrend(int trendId) {
        return trendDao.queryTrend(trendId);
    }

    public ArrayList<Trend> getTrendsByProduct(int productId) {
        return trendDao.queryTrendsByProduct(productId);
    }

    public int countTrendsByProduct(int productId) {
        return trendDao.countTrendsByProduct(productId);
    }

    public boolean deleteAllTrends() {
        return trendDao.deleteAllTrends();
    }

    public int countUnlockedTrendsByCatalogue(int catalogueId) {
        return trendDao.countUnlockedTrendsByCatalogue(catalogueId);
    }
}
